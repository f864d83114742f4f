/*
 * Serializes server world state (day, time, the current and next mode, temperature, season and two
 * flags) plus an optional chat text and title for the client. On the client thread, handlePacket
 * copies the state into the shared AllSyncValue.Instance, which other client code such as the
 * water drop mixin reads. It then shows the title on screen and types the chat text into chat,
 * depending on ConfigData. encoder and decoder must stay in exactly the same field order.
 */
package com.solsanor.network.packer.s2c;

import com.solsanor.client.render.font.EodMutableComponent;
import com.solsanor.config.ConfigData;
import com.solsanor.event.TypewriterChatTicker;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.SeasonType;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务器世界数据同步数据包处理器
 */
public class SyncValueDataPacker {

    public long day;
    public int time;
    public ModeEventType mode;
    public boolean isDay;
    public boolean isUpdateLevel;
    /**
     * Chat message text or a translation key. Null, empty or the literal "null" means no chat
     * message is shown.
     */
    public String lang;
    /**
     * Title text or key. Its first non-blank line becomes the title and every later line goes into
     * the subtitle.
     */
    public String title;
    public ModeEventType nextmode;
    public float temperature;
    public SeasonType season;
    public boolean externalSeasons;
    /**
     * None of the constructors take this as a parameter; each one copies it from the local
     * AllSyncValue.Instance when the object is built.
     */
    public boolean temporaryDragonMoon;

    public SyncValueDataPacker(float temperature, long day, int time, ModeEventType mode, boolean isDay, boolean updateLevel, ModeEventType nextModeEvent, SeasonType season) {
        // externalSeasons defaults to the sender's current AllSyncValue.Instance value.
        this(temperature, day, time, mode, isDay, updateLevel, nextModeEvent, season, AllSyncValue.Instance.externalSeasons);
    }

    public SyncValueDataPacker(float temperature, long day, int time, ModeEventType mode, boolean isDay, boolean updateLevel, ModeEventType nextModeEvent, SeasonType season, boolean externalSeasons) {
        this.day = day;
        this.time = time;
        this.mode = mode;
        this.isDay = isDay;
        this.isUpdateLevel = updateLevel;
        this.nextmode = nextModeEvent;
        this.temperature = temperature;
        this.season = season;
        this.externalSeasons = externalSeasons;
        this.temporaryDragonMoon = AllSyncValue.Instance.temporaryDragonMoon;
    }

    public SyncValueDataPacker(float temperature,String lang, long day, int time, ModeEventType mode, boolean isDay, boolean updateLevel, ModeEventType nextModeEvent, SeasonType season) {
        this(temperature, day, time, mode, isDay, updateLevel, nextModeEvent, season);
        this.lang = lang;
    }

    public SyncValueDataPacker(float temperature,String lang, long day, int time, ModeEventType mode, boolean isDay, boolean updateLevel, ModeEventType nextModeEvent, SeasonType season, boolean externalSeasons) {
        this(temperature, day, time, mode, isDay, updateLevel, nextModeEvent, season, externalSeasons);
        this.lang = lang;
    }


    /**
     * This is the only constructor that sets title. The others leave it null, which encoder sends
     * as "no title".
     */
    public SyncValueDataPacker(float temperature,String lang, String title, long day, int time, ModeEventType mode, boolean isDay, boolean updateLevel, ModeEventType nextModeEvent, SeasonType season) {
        this(temperature, lang, day, time, mode, isDay, updateLevel, nextModeEvent, season);
        this.title = title;
    }

    /**
     * Leaves every field at its Java default: null strings and enums, 0 numbers and false flags.
     */
    public SyncValueDataPacker() {}

    public static void encoder(SyncValueDataPacker dataPacker, FriendlyByteBuf buf) {
        // 可空字符串用显式 type flag 编码：0=有值，1=null 或空字符串。
        boolean hasLang = dataPacker.lang != null && !dataPacker.lang.isEmpty();
        // The flag comes before temperature, but the lang string itself comes after temperature.
        // decoder reads in that same order. An empty lang is sent as absent and arrives as null.
        buf.writeInt(hasLang ? 0 : 1);
        buf.writeFloat(dataPacker.temperature);
        if (hasLang) buf.m_130070_(dataPacker.lang);

        boolean hasTitle = dataPacker.title != null && !dataPacker.title.isEmpty();
        buf.writeBoolean(hasTitle);
        if (hasTitle) buf.m_130070_(dataPacker.title);

        buf.writeLong(dataPacker.day);
        buf.writeInt(dataPacker.time);
        // mode/nextmode/season 为 null 时写入默认值。
        buf.m_130068_(dataPacker.mode != null ? dataPacker.mode : ModeEventType.NONE);
        buf.writeBoolean(dataPacker.isDay);
        buf.writeBoolean(dataPacker.isUpdateLevel);
        buf.m_130068_(dataPacker.nextmode != null ? dataPacker.nextmode : ModeEventType.NONE);
        buf.m_130068_(dataPacker.season != null ? dataPacker.season : SeasonType.SPRING);
        buf.writeBoolean(dataPacker.externalSeasons);
        buf.writeBoolean(dataPacker.temporaryDragonMoon);
    }

    public static SyncValueDataPacker decoder(FriendlyByteBuf buf) {
        int type = buf.readInt();
        float temp = buf.readFloat();
        // Any flag value other than 0 is read as "no lang".
        String lang = type == 0 ? buf.m_130277_() : null;
        String title = buf.readBoolean() ? buf.m_130277_() : null;
        long day = buf.readLong();
        int time = buf.readInt();
        ModeEventType mode = buf.m_130066_(ModeEventType.class);
        boolean isDay = buf.readBoolean();
        boolean isUpdateLevel = buf.readBoolean();
        ModeEventType nextMode = buf.m_130066_(ModeEventType.class);
        SeasonType season = buf.m_130066_(SeasonType.class);
        boolean externalSeasons = buf.readBoolean();
        boolean moon = buf.readBoolean();

        // Routing through the constructor would otherwise take temporaryDragonMoon from the
        // receiver's own AllSyncValue, so the decoded title and moon flag are assigned afterwards.
        SyncValueDataPacker result = new SyncValueDataPacker(temp, lang, day, time, mode, isDay, isUpdateLevel, nextMode, season, externalSeasons);
        result.title = title;
        result.temporaryDragonMoon = moon;
        return result;
    }

    public static void handle(SyncValueDataPacker dataPacker, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // A packet arriving in any other direction does nothing, but it is still marked handled.
        if (context.getDirection() == NetworkDirection.PLAY_TO_CLIENT) {
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.handlePacket(dataPacker)));
        }
        context.setPacketHandled(true);
    }

    private static class ClientHandler {

        private static void handlePacket(SyncValueDataPacker dataPacker) {
            Minecraft minecraft = Minecraft.m_91087_();
            // When minecraft.f_91074_ is null, the packet is ignored completely, including its
            // world-state fields.
            if (minecraft.f_91074_ == null) return;

            // World state is copied only when the sender set isUpdateLevel and
            // minecraft.m_91091_() is false. In the other cases, only the title and chat parts
            // below can have an effect.
            if (dataPacker.isUpdateLevel && !minecraft.m_91091_()) {
                AllSyncValue.Instance.day = dataPacker.day;
                AllSyncValue.Instance.time = dataPacker.time;
                AllSyncValue.Instance.isDay = dataPacker.isDay;
                AllSyncValue.Instance.nextNightMode = dataPacker.nextmode;
                AllSyncValue.Instance.temperature = dataPacker.temperature;
                AllSyncValue.Instance.currentSeason = dataPacker.season;
                AllSyncValue.Instance.externalSeasons = dataPacker.externalSeasons;
                AllSyncValue.Instance.mode = dataPacker.mode;
                AllSyncValue.Instance.temporaryDragonMoon = dataPacker.temporaryDragonMoon;
            }

            String rawTitle = dataPacker.title;
            // A blank title, a missing ScreenConfigData or isTitleShow set to false all skip the
            // title.
            if (rawTitle != null && !rawTitle.trim().isEmpty() && ConfigData.ScreenConfigData != null && ConfigData.ScreenConfigData.isTitleShow) {
                // When TitleNightShow is true, the title appears only on packets where isDay is
                // false. When it is false, the title appears whatever the time of day.
                if (!ConfigData.ScreenConfigData.TitleNightShow || !dataPacker.isDay) {
                    String resolvedTitle = rawTitle.trim();
                    // Text not wrapped in square brackets is passed through the Language
                    // instance's m_6834_. Bracketed text is kept as markup for
                    // EodMutableComponent.
                    if (!resolvedTitle.startsWith("[") || !resolvedTitle.endsWith("]")) {
                        resolvedTitle = net.minecraft.locale.Language.m_128107_().m_6834_(resolvedTitle);
                    }

                    MutableComponent titleLine = null;
                    MutableComponent subtitleLine = Component.m_237119_();
                    boolean subtitleStarted = false;
                    // Splits on any line break. Blank lines are skipped, and each remaining line
                    // gets the same bracket check again before parsing. For example, "A\n\nB\nC"
                    // gives title A and subtitle "B C".
                    for (String line : resolvedTitle.split("\\R")) {
                        String trimmedLine = line.trim();
                        if (trimmedLine.isEmpty()) continue;
                        String lineText = trimmedLine;
                        if (!lineText.startsWith("[") || !lineText.endsWith("]")) {
                            lineText = net.minecraft.locale.Language.m_128107_().m_6834_(lineText);
                        }
                        MutableComponent parsedLine = EodMutableComponent.parse(lineText).toMinecraftMutable();
                        if (titleLine == null) {
                            titleLine = parsedLine;
                        } else {
                            if (subtitleStarted) {
                                // Adds a single space between subtitle lines, so there is no
                                // leading space before the first one.
                                subtitleLine.m_7220_(Component.m_237113_(" "));
                            }
                            subtitleLine.m_7220_(parsedLine);
                            subtitleStarted = true;
                        }
                    }
                    // If every line was blank, nothing is displayed.
                    if (titleLine != null) {
                        // Called with 10, ShowTime raised to at least 20 and OutTime raised to at
                        // least 0. For example, a ShowTime of 5 is sent as 20.
                        minecraft.f_91065_.m_168684_(10, Math.max(20, ConfigData.ScreenConfigData.ShowTime), Math.max(0, ConfigData.ScreenConfigData.OutTime));
                        minecraft.f_91065_.m_168714_(titleLine);
                        minecraft.f_91065_.m_168711_(subtitleLine);
                    }
                }
            }

            // The chat message is shown only when lang is not blank, is not the literal string
            // "null" and chat_show is enabled.
            if (dataPacker.lang != null && !dataPacker.lang.trim().isEmpty() && !dataPacker.lang.equals("null") && ConfigData.dimensionConfigData.chat_show) {
                String targetRawText = dataPacker.lang.trim();
                if (!targetRawText.startsWith("[") || !targetRawText.endsWith("]")) {
                    targetRawText = net.minecraft.locale.Language.m_128107_().m_6834_(targetRawText);
                }

                // These four modes mark the message as a crisis, which is then styled with shaking
                // red text.
                boolean isCrisis = dataPacker.mode == ModeEventType.BLOOD || dataPacker.mode == ModeEventType.METEOR || dataPacker.mode == ModeEventType.ACID_RAIN || dataPacker.mode == ModeEventType.EARTHQUAKE;

                // Crisis text without its own markup is wrapped. For example, Hi becomes
                // [shake:true,color:#FF2222,value:[Hi]]. Text that already starts with a bracket
                // keeps its own style.
                if (isCrisis && !targetRawText.startsWith("[")) {
                    targetRawText = "[shake:true,color:#FF2222,value:[" + targetRawText + "]]";
                }

                EodMutableComponent networkMsg = EodMutableComponent.parse(targetRawText);

                if (isCrisis) {
                    ClickEvent shakeEvent = new ClickEvent(ClickEvent.Action.RUN_COMMAND, "EOD_SHAKE_TEXT");
                    networkMsg.withStyle(style -> style.m_131142_(shakeEvent));
                    // Only direct EodMutableComponent siblings receive the click event as well;
                    // deeper children and other component types are left unchanged.
                    for (Component sibling : networkMsg.m_7360_()) {
                        if (sibling instanceof EodMutableComponent eodChild) {
                            eodChild.withStyle(style -> style.m_131142_(shakeEvent));
                        }
                    }
                }

                // The player supplier reads minecraft.f_91074_ when the variable is resolved. The
                // client_temp and day suppliers return this packet's values, not AllSyncValue.
                networkMsg.registerVariable("player", () -> minecraft.f_91074_.m_6302_());
                networkMsg.registerVariable("client_temp", () -> dataPacker.temperature);
                networkMsg.registerVariable("day", () -> dataPacker.day);

                TypewriterChatTicker.startInChat(networkMsg);
            }
        }
    }
}
