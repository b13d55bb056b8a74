// Stand-in Paper server: prints what players see and the plug-ins' log, one line per thing, on standard output.
package standin.server;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * The server's output. Log lines read {@code [LEVEL] [logger] message}; what a player sees reads
 * {@code @name what: text}, so a scripted run can be read and searched.
 */
public final class Output {

    private static final PrintStream OUT = System.out;

    private Output() {
    }

    /**
     * Prints one line, whole, even when threads print at once.
     */
    public static void line(String text) {
        synchronized (OUT) {
            OUT.println(text);
            OUT.flush();
        }
    }

    /**
     * Prints what a player (or the console) sees.
     *
     * @param who  the name of the one who sees it
     * @param what the kind of thing seen: chat, title, action bar...
     * @param text the text, with legacy colour codes removed
     */
    public static void seen(String who, String what, String text) {
        line("@" + who + " " + what + ": " + plain(text));
    }

    /**
     * @return the text with its legacy colour and format codes (section sign and a character) removed
     */
    public static String plain(String text) {
        return text == null ? "" : text.replaceAll("\u00a7.", "");
    }

    /**
     * @return the component's text, without styles; translatable parts show their key
     */
    public static String plain(Component component) {
        return component == null ? "" : plain(PlainTextComponentSerializer.plainText().serialize(component));
    }

    /**
     * Sends every log record to standard output, in place of the default two-line format on standard error.
     */
    public static void installLogHandler() {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (isLoggable(record)) {
                    line(getFormatter().format(record));
                }
            }

            @Override
            public void flush() {
                OUT.flush();
            }

            @Override
            public void close() {
                flush();
            }
        };
        handler.setLevel(Level.INFO);
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                StringBuilder text = new StringBuilder("[").append(record.getLevel().getName()).append("] ");
                String name = record.getLoggerName();
                if (name != null && !name.isEmpty()) {
                    text.append('[').append(name.substring(name.lastIndexOf('.') + 1)).append("] ");
                }
                text.append(plain(formatMessage(record)));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    text.append(System.lineSeparator()).append(trace.toString().stripTrailing());
                }
                return text.toString();
            }
        });
        root.addHandler(handler);
        root.setLevel(Level.INFO);
    }
}
