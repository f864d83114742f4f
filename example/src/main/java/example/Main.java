/*
 * Runs the host as a console loop. It starts the host, prints the startup notes and key names,
 * then reads standard input line by line and sends each line to a command, a tick count or a key
 * press. After every handled line it prints the errors the host has queued. Player output is
 * drained from the host, so each batch is printed once. On quit or end of input it stops the host
 * and prints what stopping produced.
 */
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;

/**
 * Starts the example host and drives it from standard input, one line at a time:
 * "/..." runs a command as the player, "tick N" runs N server and client ticks, "key NAME" presses a key
 * mapping, "quit" (or the end of input) logs the player out and stops the server.
 * Arguments: [runDir (default "run")] [playerName (default "Dev")].
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws IOException {
        String runDir = args.length > 0 ? args[0] : "run";
        String playerName = args.length > 1 ? args[1] : "Dev";
        // Autoflush shows each reply at once, and UTF-8 keeps non-ASCII messages intact whatever
        // the platform's default charset is.
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        ExampleHost host = ExampleHost.start(Paths.get(runDir), playerName);
        for (String note : host.notes()) out.println("[host] " + note);
        out.println("[host] " + playerName + " joined the overworld (operator); run folder " + host.runDir());
        out.println("[host] key mappings: " + String.join(", ", host.keyNames()));
        // Prints whatever the player was told while the host was starting, before the first input
        // is read.
        print(out, host.drainOutput());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            // A blank line skips the rest of the loop, the error drain at the end included.
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            try {
                if (line.startsWith("/")) {
                    print(out, host.command(line));
                } else if (line.startsWith("tick")) {
                    // "tick" is four characters: "tick 20" gives 20 ticks, a bare "tick" gives 1,
                    // and "ticks" leaves "s", whose NumberFormatException is caught below and
                    // printed as an error.
                    String arg = line.substring(4).strip();
                    host.tick(arg.isEmpty() ? 1 : Integer.parseInt(arg));
                    print(out, host.drainOutput());
                } else if (line.startsWith("key ")) {
                    // "key " is also four characters, so the rest of the line is the mapping's
                    // name.
                    print(out, host.pressKey(line.substring(4).strip()));
                    String screen = host.screen();
                    // A screen line is printed only when the host reports a non-null screen after
                    // the key press.
                    if (screen != null) out.println("[screen] " + screen);
                } else {
                    out.println("[host] unknown input; use /command, tick N, key NAME or quit");
                }
            } catch (RuntimeException e) {
                // A runtime failure ends only the current line, and the loop goes on reading. An
                // IOException from readLine is not caught and leaves main.
                out.println("[error] " + e);
            }
            // Runs after successful and failed lines alike, so queued host errors appear next to
            // the input that caused them.
            for (String error : host.drainErrors()) out.println("[error] " + error);
        }
        host.stop();
        print(out, host.drainOutput());
        out.println("[host] stopped");
    }

    /** Each line the player was told, without its formatting codes (§ and one character). */
    private static void print(PrintStream out, List<String> told) {
        // The pattern removes "§" together with the character after it, e.g. "§aReady" prints as
        // "Ready"; "." does not match a line terminator.
        for (String s : told) out.println("> " + s.replaceAll("\u00a7.", ""));
    }
}
