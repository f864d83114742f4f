/*
 * Implements the Mixin service with a fixed name and validity that is always true. The class,
 * bytecode, transformer, tracker and audit providers are null and there are no platform agents,
 * which is enough for Mixin's config registry to start in a test without a launcher.
 */
package org.com.bunkercore.compat;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/** The Mixin service a launcher would provide, enough for Mixin's config registry to start in a test. */
public class TestMixinService extends MixinServiceAbstract {
    @Override public String getName() { return "BunkercoreTest"; }
    @Override public boolean isValid() { return true; }
    /**
     * These providers return null. Only the config registry is exercised, not class loading or
     * transformation.
     */
    @Override public IClassProvider getClassProvider() { return null; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return null; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    /**
     * A virtual container named after the service serves as the primary container, since no jar or
     * folder is involved.
     */
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    /**
     * Resources are read through the class loader that loaded this service.
     */
    @Override public InputStream getResourceAsStream(String name) { return getClass().getClassLoader().getResourceAsStream(name); }
}
