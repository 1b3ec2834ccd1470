/*
 * Buffers stats rounds between commits and turns each batch into one cycle-batched StatisticEvent.
 * The event's JSON has a "stats" array with one object per round. Each stats part is written by
 * reflection over its public fields, so a new public field on a part class shows up in the report
 * without any change here.
 */
package com.netease.lava.nertc.reporter.statistic;

import android.util.LongSparseArray;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the stats rounds of a call and reports them as one event per commit.
 */
public class StatisticManager {
    private final List<StatisticBean> beans = new ArrayList<>();

    public synchronized void addStatisticBean(StatisticBean bean) {
        beans.add(bean);
    }

    /**
     * Reports the rounds collected since the last commit; nothing when there are none.
     */
    public void commit() {
        List<StatisticBean> rounds;
        // The copy and the clear happen together under the lock, so a round added at the same
        // moment goes either into this batch or into the next one, never into both and never lost.
        // The report call is made outside the lock.
        synchronized (this) {
            if (beans.isEmpty()) {
                return;
            }
            rounds = new ArrayList<>(beans);
            beans.clear();
        }
        // If reporting isn't installed, the event is dropped and the collected rounds are already
        // cleared.
        PluginManager.reportEvent(new StatisticEvent(rounds));
    }

    public static class StatisticEvent extends AbsEvent {
        public final List<StatisticBean> rounds;

        public StatisticEvent(List<StatisticBean> rounds) {
            this.rounds = rounds;
        }

        @Override
        public void extraJson(JSONObject jsonObject) throws JSONException {
            JSONArray array = new JSONArray();
            for (StatisticBean bean : rounds) {
                JSONObject round = new JSONObject();
                // putOpt skips a null part, so a round whose device or send stats never arrived
                // simply lacks that key.
                round.putOpt("channel", fields(bean.getChannelStats()));
                round.putOpt("system", fields(bean.getSystemInfo()));
                round.putOpt("record_device", fields(bean.getRecordAudioDeviceStats()));
                round.putOpt("playout_device", fields(bean.getPlayoutAudioDeviceStats()));
                round.putOpt("tx_audio", fields(bean.getStatisticTx().audioTxStats));
                round.putOpt("tx_video", fields(bean.getStatisticTx().videoTxStats));
                JSONArray rx = new JSONArray();
                LongSparseArray<StatisticRx> rxArray = bean.getStatisticRxSparseArray();
                // The users come out in ascending uid order, the order in which LongSparseArray
                // keeps its keys. A user whose audio or video part is null lacks that key.
                for (int i = 0; i < rxArray.size(); i++) {
                    JSONObject user = new JSONObject();
                    user.put("uid", rxArray.keyAt(i));
                    user.putOpt("audio", fields(rxArray.valueAt(i).audioRxStats));
                    user.putOpt("video", fields(rxArray.valueAt(i).videoRxStats));
                    rx.put(user);
                }
                round.put("rx", rx);
                array.put(round);
            }
            jsonObject.put("stats", array);
        }

        /**
         * The public fields of a stats part, by name; null for a missing part.
         */
        private static JSONObject fields(Object part) throws JSONException {
            if (part == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // getFields returns only public fields, including inherited ones. Static ones are
            // skipped. For example, a StatisticAudioDeviceStats becomes an object with sampleRate,
            // channels, level and delayMs. IllegalAccessException is rethrown as a JSONException
            // so that it passes through extraJson.
            for (Field field : part.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    json.put(field.getName(), field.get(part));
                } catch (IllegalAccessException e) {
                    throw new JSONException(e.toString());
                }
            }
            return json;
        }

        @Override
        public Class reportClass() {
            return CycleEventReporter.class;
        }
    }
}
