/*
 * Wraps a response body so that reading its bytes reports percentage progress to a
 * DownloadListener; length and type come straight from the wrapped body.
 */
package com.netease.yunxin.tv.meeting.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 文件download返回的body
 * 实现用于回调
 */
public class JsResponseBody extends ResponseBody {
    //实际的待包装响应体
    public ResponseBody responseBody;
    //进度回调接口
    public DownloadListener downloadListener;
    //包装完成的BufferedSource
    public BufferedSource bufferedSource;

    /**
     * Both arguments are stored as given; a null listener only turns off progress callbacks.
     */
    public JsResponseBody(ResponseBody responseBody, DownloadListener downloadListener) {
        this.responseBody = responseBody;
        this.downloadListener = downloadListener;
    }

    //重写调用实际的响应体的contentLength
    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    //重写调用实际的响应体的contentType
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    //重写进行包装source
    @Override
    public BufferedSource source() {
        // The source is wrapped once and cached, so repeated calls return the same buffered source
        // and share one running byte count.
        if (bufferedSource == null) {
            //包装
            bufferedSource =  Okio.buffer(source(responseBody.source()));
        }
        //返回
        return bufferedSource;
    }

    /**
     * 回调进度接口
     */
    private Source source(Source source) {
        return new ForwardingSource(source) {
            public long totalBytesRead = 0L;

            @Override
            public long read( Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                //增加当前读取的字节数，如果读取完成了bytesRead会返回-1
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                //回调，如果contentLength()不知道长度，会返回-1
                if(downloadListener != null && bytesRead != -1 && responseBody.contentLength() > 0){
                    // Multiplying by 100 in long arithmetic before the int cast keeps large files
                    // from overflowing; for example, 500 of 2000 bytes read gives 25. No callback
                    // fires at end of stream or when the length is unknown or zero.
                    downloadListener.onProgress((int) (100 * totalBytesRead / responseBody.contentLength()));
                }
                return bytesRead;
            }
        };
    }

}
