/*
 * Checks what the client shows for server state: the HUD text of one frame, titles and subtitles,
 * chat messages typed out over ticks, and the join greeting. hud renders a frame into a
 * GuiGraphics that records every string drawn. sync sends the same packet the server sends with an
 * event message, and newestChatLine reads the latest chat entry. The tests read these after
 * ticking the shared host.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsanor.network.Network;
import com.solsanor.network.packer.s2c.SyncValueDataPacker;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.SeasonType;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD overlay, titles, typewriter chat and join messages. */
class HudTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;
    static List<String> joined;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
        // The join greeting is drained here, before any test runs, so a test can find it no matter
        // what output it drains itself.
        joined = host.drainOutput();
        // the player turns on "显示经济" (show money) in solsanor's screen settings; it is off by default
        com.solsanor.config.ConfigData.ScreenConfigData.enable_show_money = true;
    }

    @AfterAll
    static void stop() {
        if (host != null) host.stop();
    }

    /** The text one HUD frame draws. */
    static List<String> hud() {
        List<String> drawn = new ArrayList<>();
        // Only the two text-drawing overloads, one taking a Component and one a String, are
        // overridden; they record the text, draw nothing and return 0.
        host.renderHud(new GuiGraphics(host.minecraft()) {
            @Override
            public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
                drawn.add(text.getString());
                return 0;
            }

            @Override
            public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
                drawn.add(text);
                return 0;
            }
        }, 0f);
        return drawn;
    }

    static String newestChatLine() {
        ChatComponent chat = host.minecraft().f_91065_.m_93076_();
        // Entry 0 is the newest message, which the typewriter test reads twice to see the same
        // line grow.
        return chat.allMessages().get(0).f_240363_().getString();
    }

    /** What the server sends with an event message, as GameTimeHelper / BossIntegration do. */
    static void sync(String message, String title, ModeEventType mode) {
        Network.sendToPlayer(host.player(), new SyncValueDataPacker(20f, message, title, 7, 13000, mode, false, false,
                ModeEventType.NONE, SeasonType.SPRING));
    }

    @Test
    void syncShowsDayAndMoneyOnHudTitlesAndTypesItsMessage() {
        assertTrue(joined.contains("Welcome, Dev. The end of days has begun."), joined.toString());
        host.command("/money set Dev 250");
        host.command("/solsanor daysystem set 7");
        host.tick(2);
        List<String> hud = hud();
        assertTrue(hud.contains("Day 7"), hud.toString());
        assertTrue(hud.contains("Money: 250.0 coins"), hud.toString());

        host.drainOutput();
        // The ${player} and ${day} placeholders must come out as Dev and 7, and the newline in the
        // title splits it into a title and a subtitle.
        sync("${player} sees day ${day}", "Night falls\nHold the line", ModeEventType.NONE);
        host.tick(1);
        List<String> told = host.drainOutput();
        assertTrue(told.contains("[title] Night falls"), told.toString());
        assertTrue(told.contains("[subtitle] Hold the line"), told.toString());
        String first = newestChatLine();
        host.tick(100);
        // One tick in, only a proper prefix of the message is shown; after 100 more ticks the full
        // text is.
        assertTrue("Dev sees day 7".startsWith(first) && first.length() < "Dev sees day 7".length(), first);
        assertEquals("Dev sees day 7", newestChatLine());
        assertTrue(host.drainErrors().isEmpty());
    }

    @Test
    void hudWarnsOnLowBalanceAndHidesUnderScreensAndEmptyMessagesTypeNothing() {
        host.command("/money set Dev 5");
        host.tick(1);
        // At 5 coins the money line switches to the low-balance wording.
        assertTrue(hud().stream().anyMatch(s -> s.startsWith("Low balance! Money: 5.0")), hud().toString());
        // With any screen open the frame draws no text at all; setting the screen back to null
        // brings the HUD back for later checks.
        host.minecraft().m_91152_(new net.minecraft.client.gui.screens.Screen(Component.m_237113_("any")) {});
        assertEquals(List.of(), hud());
        host.minecraft().m_91152_(null);

        int lines = host.minecraft().f_91065_.m_93076_().allMessages().size();
        // The literal text null and a blank message must add no chat line within 20 ticks.
        sync("null", null, ModeEventType.NONE);
        sync("   ", null, ModeEventType.NONE);
        host.tick(20);
        assertEquals(lines, host.minecraft().f_91065_.m_93076_().allMessages().size());
        // a crisis message is typed too (wrapped in shaking red markup)
        sync("The dead walk", null, ModeEventType.BLOOD);
        host.tick(100);
        // getString drops styling, so the markup around a crisis message does not show in the
        // compared text.
        assertEquals("The dead walk", newestChatLine());
        // so is one that ends in a word and an open bracket
        sync("Hold the gate [", null, ModeEventType.NONE);
        host.tick(100);
        // Only the start is checked, so the trailing bracket may be kept or dropped.
        assertTrue(newestChatLine().startsWith("Hold the gate"), newestChatLine());
    }
}
