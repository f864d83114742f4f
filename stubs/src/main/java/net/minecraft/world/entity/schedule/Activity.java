// Stand-in for Minecraft's Activity (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.schedule;

public class Activity {
    public static final Activity f_37978_ = new Activity("core");

    private final String name;

    public Activity(String name) { this.name = name; }


    @Override
    public String toString() { return name; }
}
