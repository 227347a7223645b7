/*
 * Writes request and message records through one cached SLF4J logger into the log4j file that
 * configureLogging sets up, and BasePribeLioApp.onCreate calls configureLogging. logRequest and
 * logMessage build a text key and hand it to postLog, which either posts the write to a given
 * Handler or writes at once; writeLog adds a timestamp. A result of 1 also schedules network
 * reachability checks whose outcomes are logged too.
 */
package com.pribelio.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.request.RequestReportEntity;

import java.io.File;

import de.mindpipe.android.logging.log4j.LogConfigurator;
import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * App logger helper
 */
public class AppLogger {
    private static Logger logger;

    /**
     * A result of 0 gives "cmd_0"; any other result adds the error fields, e.g. cmd 7, result 1,
     * code 5, subCode 2 and detail "x" give "7_1_5_2_x".
     */
    private static String buildLogKey(RequestReportEntity report) {
        StringBuilder builder = new StringBuilder();
        builder.append(report.getCmd()).append("_");
        builder.append(report.getResult());
        if (report.getResult() == 0) {

        } else {
            builder.append("_")
            .append(report.getCode())
            .append("_")
            .append(report.getSubCode())
            .append("_")
            .append(report.getDetail());
        }
        return builder.toString();
    }

    private static Logger getDefaultLogger() {

        return getLogger(BasePribeLioApp.getInstance());
    }

    public static synchronized Logger getLogger(Context context) {
        if (logger == null) {
            synchronized (AppLogger.class) {
                if (logger == null) {
                    // The logger is named after the first caller's context and cached; contexts
                    // passed on later calls have no effect.
                    logger = LoggerFactory.getLogger(context.toString());
                }
            }
        }
        return logger;
    }


    /**
     * 记录请求
     *
     * @param cmd    请求的命令
     * @param result 请求的结果
     */
    public static synchronized void logRequest(final android.os.Handler handler, final int cmd, int result, final int code, final int subCode, final String detail) {
        final Logger logger = getDefaultLogger();
        final RequestReportEntity report = new RequestReportEntity();
        report.setCmd(cmd + "");
        report.setResult(result);
        report.setCode(code);
        report.setSubCode(subCode);
        report.setDetail(detail);
        postLog(logger, handler, buildLogKey(report));
        // Result 1 queues three checks through HandlerDispatcher: a ping to a fixed public host, a
        // ping to selfServiceHost, and a reachability check of port 8080 on selfServiceHost, each
        // logged with its outcome.
        if (report.getResult() == 1) {
            HandlerDispatcher.postOnWorker(new Runnable() {
                @Override
                public void run() {
                    writeLog(logger, "network ping baidu = " + Tools.ping("www.baidu.com"));
                    writeLog(logger, "network ping selfService ip = " + Tools.ping(BasePribeLioApp.selfServiceHost));
                    writeLog(logger, "network ping selfService host and port = " + Tools.isPortReachable(BasePribeLioApp.selfServiceHost, 8080) + ",host = " + BasePribeLioApp.selfServiceHost);
                }
            });
        }
    }

    public static synchronized void logMessage(final android.os.Handler handler, final String message) {
        final Logger logger = getDefaultLogger();
        postLog(logger, handler, message);
    }

    public static void postLog(final Logger logger, final Handler handler, final String message) {
        // Only a call on the main thread with a non-null handler is deferred through the handler's
        // queue; any other call writes on the current thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread() && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    writeLog(logger, "接口请求_" + message);
                }
            });
        } else {
            writeLog(logger, "接口请求_" + message);
        }
    }

    public static void configureLogging(Context context) {
        LogConfigurator logCfg = new LogConfigurator();
        String filePath = context.getFilesDir().getAbsolutePath() + File.separator + "PribelioDoctorLog.txt";
        logCfg.setFileName(filePath);
        logCfg.setRootLevel(Level.DEBUG);
        //控制apache的打印级别
        logCfg.setLevel("org.apache", Level.ERROR);
        logCfg.setFilePattern("%m%n");
        //文件大小
        logCfg.setMaxFileSize(50L * 1024 * 1024);
        // Flushing after every record keeps written entries from waiting in a buffer.
        logCfg.setImmediateFlush(true);
        logCfg.configure();
    }

    private static void writeLog(Logger logger, String message) {
        // A null logger silently drops the record.
        if (logger != null) {
            logger.info("记录时间:{},内容：( {} )\n", Tools.formatTime(System.currentTimeMillis()), message);
        }
    }
}
