/* Stand-in for the Kingdee Cosmic platform class kd.bos.logging.LogFactory: hands out Logs that write to java.util.logging. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name) {
        return new JulLog(Logger.getLogger(name));
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void debug(String msg) {
            write(Level.FINE, msg, null);
        }

        @Override
        public void debug(String format, Object... args) {
            log(Level.FINE, format, args);
        }

        @Override
        public void info(String msg) {
            write(Level.INFO, msg, null);
        }

        @Override
        public void info(String format, Object... args) {
            log(Level.INFO, format, args);
        }

        @Override
        public void info(String msg, Throwable t) {
            write(Level.INFO, msg, t);
        }

        @Override
        public void warn(String msg) {
            write(Level.WARNING, msg, null);
        }

        @Override
        public void warn(String format, Object... args) {
            log(Level.WARNING, format, args);
        }

        @Override
        public void warn(String msg, Throwable t) {
            write(Level.WARNING, msg, t);
        }

        @Override
        public void error(String msg) {
            write(Level.SEVERE, msg, null);
        }

        @Override
        public void error(String format, Object... args) {
            log(Level.SEVERE, format, args);
        }

        @Override
        public void error(String msg, Throwable t) {
            write(Level.SEVERE, msg, t);
        }

        @Override
        public void error(Throwable t) {
            write(Level.SEVERE, String.valueOf(t), t);
        }

        // 来源记为日志名（调用方类名）
        private void write(Level level, String msg, Throwable thrown) {
            logger.logp(level, logger.getName(), null, msg, thrown);
        }

        // 依次以参数替换 "{}"；多出的最后一个参数若是异常，则作为异常记录
        private void log(Level level, String format, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            int used = 0;
            int from = 0;
            int at;
            String text = String.valueOf(format);
            while (args != null && used < args.length && (at = text.indexOf("{}", from)) >= 0) {
                sb.append(text, from, at).append(args[used++]);
                from = at + 2;
            }
            sb.append(text.substring(from));
            Throwable thrown = null;
            if (args != null && used < args.length && args[args.length - 1] instanceof Throwable) {
                thrown = (Throwable) args[args.length - 1];
            }
            write(level, sb.toString(), thrown);
        }
    }
}
