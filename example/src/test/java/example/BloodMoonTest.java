/*
 * Runs a blood-moon night from start to end on one host shared by the whole class. Each test sets
 * the day by command, moves the time to night, runs ticks, and then checks the zombie's boost, the
 * player's curse, the refused sleep and what dawn gives back. The host starts once, with a config
 * template enabled and reloaded. The tests run in order on the same player, so the second test
 * relies on the first having brought the 20 back at dawn. CompatTest also calls useConfigTemplate
 * to get the same configuration.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.level.register.RegisterEffect;
import com.solsanor.utils.type.ModeEventType;
import java.nio.file.Path;
import org.com.bunkercore.packer.PackerAPI;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.SleepingTimeCheckEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** A blood-moon night, planned by the mod's own scheduler from the day it is on. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BloodMoonTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
        // The template has to be enabled before any test runs, because the blood chance and the
        // curse strength read further down come from that config.
        useConfigTemplate(host);
    }

    /** What a player does in the Packer template manager: a solsanor_config template made and enabled, then read. */
    static void useConfigTemplate(ExampleHost host) {
        PackerAPI packer = PackerAPI.getInstance();
        packer.enableTemplate(packer.createTemplate("solsanor_config", "world", "Dev"));
        // The reload makes the mod read the template it has just enabled. Without it, the values
        // loaded at startup would stay in force.
        host.command("/solsanor reload");
    }

    @AfterAll
    static void stop() {
        // host is null when ExampleHost.start threw, and calling stop on it would then hide the
        // real startup failure.
        if (host != null) host.stop();
    }

    @Test
    @Order(1)
    void bloodNightBoostsZombiesCursesPlayersRefusesSleepAndGivesHealthBackAtDawn() {
        ServerLevel level = host.overworld();
        ServerPlayer player = host.player();
        // day 21: the blood chance (0.05 + 0.05/day) is 1 and the moon phase is 5, so the curse amplifier is 3
        host.command("/solsanor daysystem set 21");
        // 21 days of 24000 ticks each, plus 14000, puts the time in the night of day 21, which is
        // the day the command above just set.
        level.setDayTime(21 * 24000L + 14000L); // night, as /time set night would make it
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_7678_(4.5, 0, 4.5, 0, 0);
        level.m_7967_(zombie);
        // Five ticks are enough for the scheduler to start the event and apply the effects. On
        // failure, the assertion message shows any errors the host has collected.
        host.tick(5);

        assertEquals(ModeEventType.BLOOD, AllSyncValue.Instance.mode, host.drainErrors().toString());
        assertTrue(zombie.m_21023_(RegisterEffect.BLOOD_MOON_BOOST.get()));
        MobEffectInstance curse = player.m_21124_(RegisterEffect.BLOOD_MOON_CURSE.get());
        assertNotNull(curse);
        assertEquals(3, curse.m_19564_());
        // At amplifier 3 the first value drops from 20 to 16 below it, which is 4. The next line
        // requires the second value to be held to that same 4.
        assertEquals(20.0F - 16.0F, player.m_21233_(), 1.0E-4F);
        assertEquals(player.m_21233_(), player.m_21223_(), 1.0E-4F);

        // Player.startSleepInBed asks Forge whether it is sleeping time (the stand-in player has no beds)
        host.drainOutput();
        SleepingTimeCheckEvent sleep = new SleepingTimeCheckEvent(player);
        MinecraftForge.EVENT_BUS.post(sleep);
        assertEquals(Event.Result.DENY, sleep.getResult(), "refused through the result");
        List<String> told = host.drainOutput();
        assertTrue(told.stream().anyMatch(s -> s.contains("Dev cannot sleep under the blood moon")), told.toString());

        // dawn: the night ends, the effects go and the curse's lost health is given back at once
        long dayMessages = dayMessages();
        // Day 22 plus 100 ticks is early morning after the blood night, and three ticks are enough
        // for the mod to see that the night is over.
        level.setDayTime(22 * 24000L + 100L);
        host.tick(3);
        assertNotEquals(ModeEventType.BLOOD, AllSyncValue.Instance.mode);
        assertFalse(zombie.m_21023_(RegisterEffect.BLOOD_MOON_BOOST.get()));
        assertFalse(player.m_21023_(RegisterEffect.BLOOD_MOON_CURSE.get()));
        assertEquals(20.0F, player.m_21233_(), 1.0E-4F);
        assertEquals(20.0F, player.m_21223_(), 1.0E-4F);
        SleepingTimeCheckEvent daySleep = new SleepingTimeCheckEvent(player);
        MinecraftForge.EVENT_BUS.post(daySleep);
        // Once the event has ended, the mod leaves the sleep check at its default result and no
        // longer denies it.
        assertEquals(Event.Result.DEFAULT, daySleep.getResult());
        // the blood dawn brings one day message (chat lines are typed out one after another, a character a tick)
        host.tick(300);
        assertEquals(dayMessages + 1, dayMessages());
    }

    /** Day messages in the chat as shown now (solsanor types its messages out over client ticks, in place). */
    private static long dayMessages() {
        // Only messages that contain " begins." are counted. Any other chat line, including the
        // sleep refusal, leaves the count unchanged.
        return host.minecraft().f_91065_.m_93076_().allMessages().stream()
                .filter(m -> m.f_240363_().getString().contains(" begins.")).count();
    }

    @Test
    @Order(2)
    void healthLostUnderTheCurseIsNotGivenBackAndTheRestHealsSlowly() {
        ServerLevel level = host.overworld();
        ServerPlayer player = host.player();
        // Setting day 21 again starts a new blood night. Because the first test restored 20 at
        // dawn, the curse once more leaves exactly 4.
        host.command("/solsanor daysystem set 21");
        level.setDayTime(21 * 24000L + 14000L);
        host.tick(5);
        assertEquals(4.0F, player.m_21223_(), 1.0E-4F);
        // a zombie's hit of 2 under the curse
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        // The damage source is built from the zombie. A hit of 2 takes the cursed 4 down to 2.
        assertTrue(player.m_6469_(level.m_269111_().m_269333_(zombie), 2.0F));
        assertEquals(2.0F, player.m_21223_(), 1.0E-4F);

        level.setDayTime(22 * 24000L + 100L);
        host.tick(3);
        assertEquals(20.0F, player.m_21233_(), 1.0E-4F);
        // At dawn the 20 comes back at once, but the current value does not jump to match it. It
        // stays under 3, because the 2 lost in the hit is not refunded.
        assertTrue(player.m_21223_() < 3.0F, "given back at once: " + player.m_21223_());
        // 600 ticks give the slow healing pulses time to finish. They stop at 20 minus the 2 lost
        // under the curse, which is 18.
        host.tick(600);
        // healed in pulses to what the player would have without the curse: 20 - 2, not 20
        assertEquals(18.0F, player.m_21223_(), 1.0E-4F);
    }
}
