/*
 * Registers PackerTestCommands on the Forge event bus and posts a RegisterClientCommandsEvent
 * carrying a local dispatcher. /packer subcommands are then run through it from a source whose
 * messages are collected in TOLD. The test walks one template store through create, enable, write,
 * read, list, disable and delete, checking each command's result (1 success, 0 failure) and its
 * feedback. Files go to a temporary run folder.
 */
package org.com.bunkercore.packer;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;
import org.com.bunkercore.exaple.PackerTestCommands;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client command /packer, registered on RegisterClientCommandsEvent, drives the template store. */
class PackerCommandTest {
    @TempDir static Path run;
    static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    static final List<String> TOLD = new ArrayList<>();
    /**
     * Every message sent to this source is appended to TOLD as plain text.
     */
    static final CommandSourceStack SOURCE = new CommandSourceStack(m -> TOLD.add(m.getString()), null, null, 0,
            "Tester", Component.m_237113_("Tester"), null, null);

    @BeforeAll
    static void register() {
        FMLPaths.setRunFolder(run);
        MinecraftForge.EVENT_BUS.register(PackerTestCommands.class);
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(DISPATCHER));
    }

    /**
     * Executes one command, asserts its integer result and returns all feedback joined by
     * newlines. The assertion message carries the feedback for diagnosis.
     */
    static String run(String command, int expected) throws Exception {
        TOLD.clear();
        assertEquals(expected, DISPATCHER.execute(command, SOURCE), command + " -> " + TOLD);
        return String.join("\n", TOLD);
    }

    @Test
    void packerCommandCreatesEnablesWritesReadsAndDeletes() throws Exception {
        assertTrue(run("packer reg", 1).contains("bunkercore:packer_test"));
        assertTrue(run("packer create alpha", 1).contains("id=alpha"));
        // The quoted name "Beta Two" becomes the id beta_two: lower-cased, with the space turned
        // into an underscore.
        assertTrue(run("packer create \"Beta Two\"", 1).contains("Beta Two (id=beta_two)"));
        run("packer enable alpha", 1);
        assertTrue(run("packer write difficulty 3", 1).contains("difficulty = 3"));
        run("packer write themeColor 0xFF00FF00", 1);
        run("packer write welcomeMessage \"Hi, there\"", 1);
        String read = run("packer read", 1);
        assertTrue(read.contains("difficulty = 3") && read.contains("welcomeMessage = Hi, there"), read);
        // The hex value written as 0xFF00FF00 is read back as an int colour.
        assertEquals(0xFF00FF00, PackerConfig.getColor("bunkercore:packer_test", "themeColor", 0));

        // Enabling beta_two turns alpha off, since only one template per structure is enabled.
        run("packer enable beta_two", 1);
        String list = run("packer list", 1);
        assertTrue(list.contains("[id=beta_two] [已启用]") && !list.contains("[id=alpha] [已启用]"), list);
        // Failures return 0 and name the id: gamma does not exist, and alpha is already deleted at
        // the second delete.
        assertTrue(run("packer enable gamma", 0).contains("gamma"));
        run("packer disable", 1);
        // With nothing enabled, read fails.
        run("packer read", 0);
        run("packer delete alpha", 1);
        assertTrue(run("packer delete alpha", 0).contains("alpha"));

        // ui's screen is only set once the client's queued tasks have run.
        run("packer test", 1);
        run("packer ui", 1);
        Minecraft.m_91087_().runAllTasks();
        assertInstanceOf(org.com.bunkercore.packer.screen.PackerSelectScreen.class, Minecraft.m_91087_().f_91080_);
        // Only beta_two remains, so packer test removed the template it made.
        assertEquals(List.of("beta_two"), PackerAPI.getInstance().loadTemplatesForStructure("bunkercore:packer_test")
                .stream().map(t -> t.getId()).toList(), "the full test removes its own template");
    }
}
