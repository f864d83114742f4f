// Stand-in for Minecraft's Minecraft (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static Minecraft instance;

    public final File f_91069_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final Gui f_91065_ = new Gui();
    public final GameRenderer f_91063_ = new GameRenderer();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Entity f_91076_;
    public Screen f_91080_;
    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final SkinManager skinManager = new SkinManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(f_91063_.m_109153_());
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderTarget mainRenderTarget;
    private User user;
    private ClientPacketListener connection;
    private ResourceManager resourceManager = ResourceManager.classpath(Minecraft.class.getClassLoader());
    private boolean localServer = true;
    private float partialTick;
    private int fps;
    /**
     * In this stub every execute call queues its task here, even from the client thread; Minecraft
     * runs a task at once when already on its own thread.
     */
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();

    public Minecraft(File gameDirectory, int windowWidth, int windowHeight) {
        this.f_91069_ = gameDirectory;
        this.window = new Window(windowWidth, windowHeight);
        this.mainRenderTarget = new TextureTarget(windowWidth, windowHeight, true, f_91002_);
        instance = this;
    }

    /**
     * When no instance exists yet, this stub builds one with an 854 by 480 window in the current
     * directory; Minecraft's getter only returns the instance created at startup.
     */
    public static Minecraft m_91087_() {
        if (instance == null) new Minecraft(new File("."), 854, 480);
        return instance;
    }

    /** Queued: the host runs the tasks on its next client tick. */
    public void execute(Runnable task) { pendingTasks.add(task); }

    public void runAllTasks() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) task.run();
    }

    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) screen.init(this, window.m_85445_(), window.m_85446_());
    }

    public Window m_91268_() { return window; }

    public boolean m_91091_() { return localServer; }


    public boolean m_91104_() { return localServer && f_91080_ != null && f_91080_.m_7043_(); }

    public Entity m_91288_() { return f_91076_ != null ? f_91076_ : f_91074_; }

    public float m_91296_() { return partialTick; }


    public int m_260875_() { return fps; }


    public RenderTarget m_91385_() { return mainRenderTarget; }

    public User m_91094_() { return user; }

    public void setUser(User user) { this.user = user; }

    public ClientPacketListener m_91403_() { return connection; }


    public ResourceManager m_91098_() { return resourceManager; }


    public TextureManager m_91097_() { return textureManager; }

    public SoundManager m_91106_() { return soundManager; }

    public SkinManager m_91109_() { return skinManager; }

    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    public ItemRenderer m_91291_() { return itemRenderer; }

    /**
     * In this stub any id gets a fresh sprite; Minecraft looks the id up among the sprites already
     * stitched into that atlas.
     */
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return id -> new TextureAtlasSprite(atlas, id);
    }
}
