package com.netease.lava.nertc.compat.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 底层配置数据解析器，子类在校验器不为null的情况下，须对解析得到的Key, Value进行校验，校验不通过的不算作有效配置项
 */
public abstract class Parser {

    /**
     * Key对应的值校验器
     */
    public final KeyVerifier mKeyVerifier;

    /**
     * With no verifier, verify passes every value through unchanged.
     */
    public Parser() {
        mKeyVerifier = null;
    }

    /**
     * 构造Parser
     *
     * @param verifier Key对应的值校验器，用于检查Key，Value对应的值是否在合法范围内<br>
     *                 如果verifier为null，则不进行校验
     */
    public Parser(KeyVerifier verifier) {
        mKeyVerifier = verifier;
    }

    /**
     * 校验Key和Value对应的值是否合法
     *
     * @param key key
     * @return 未设置校验器时直接返回value；否则返回校验器的结果，不合法时为null
     */
    public Object verify(String key, Object value) {
        // The verifier may return a different object than it was given, and that object is what
        // gets stored. A null return means the entry is rejected.
        return mKeyVerifier != null ? mKeyVerifier.onVerify(key, value) : value;
    }

    /**
     * 校验配置项列表
     */
    public Map<String, Object> verify(Map<String, Object> keys) {
        // A null input gives an empty immutable map. Rejected entries are dropped without logging,
        // and the input map is left unchanged.
        if (keys == null) {
            return Collections.emptyMap();
        }
        Iterator<String> iterator = keys.keySet().iterator();
        Map<String, Object> result = new HashMap<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = verify(key, keys.get(key));
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * 解析数据
     *
     * @return 解析得到的配置项
     * @throws IOException 读取异常
     */
    public abstract Map<String, Object> parse(InputStream inputStream) throws IOException;

    /**
     * 解析源，filePath文件需为可read的文件
     *
     * @param filePath 配置文件路径
     * @return 解析得到的配置项
     * @throws IOException 读取异常
     */
    public abstract Map<String, Object> parse(String filePath) throws IOException;

    /**
     * 键-值验证器
     */
    public interface KeyVerifier {

        /**
         * 验证Key和Value对应的值，若不合法，返回null
         *
         * @param key key
         * @return 通过验证 → key对应的值；
         * 不通过 → null
         */
        Object onVerify(String key, Object value);
    }
}
