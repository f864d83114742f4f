/*
 * Acts as Mixin's platform service in which one object serves as its own class provider, bytecode
 * provider, transformer provider and class tracker. All of these use the class loader that loaded
 * this class. Classes come from Class.forName on that loader, and class nodes are parsed by ASM
 * from the same loader's ".class" resources, untransformed. The transformer collections are always
 * empty and the tracker keeps nothing, so isClassLoaded always answers false and registered
 * invalid classes are dropped.
 */
package example;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformer;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * The Mixin service of the example host, standing where Forge's launcher would: it lets a mod bootstrap
 * Mixin and reads class bytes from the class path. It transforms no classes, so no mixin is applied.
 */
public class HostMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider,
        ITransformerProvider, IClassTracker {
    /**
     * The single loader behind class lookup, resource streams and bytecode reads, so all three see
     * the same class path.
     */
    private final ClassLoader loader = HostMixinService.class.getClassLoader();

    @Override public String getName() { return "ExampleHost"; }
    @Override public boolean isValid() { return true; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return this; }
    @Override public IClassTracker getClassTracker() { return this; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    /**
     * A new virtual container is built on every call, named after getName ("ExampleHost").
     */
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String name) { return loader.getResourceAsStream(name); }

    // IClassProvider
    @Override public URL[] getClassPath() { return new URL[0]; }
    /**
     * The one-argument form initializes the class, matching the two-argument form called with
     * true.
     */
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, loader); }
    @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader);
    }
    /**
     * Agent classes come from the same loader as every other class; nothing separate is kept for
     * agents.
     */
    @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader);
    }

    // IClassBytecodeProvider
    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true); }
    /**
     * runTransformers has no effect anywhere below, since there are no transformers to run; both
     * shorter overloads end in the three-argument read.
     */
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        // Reader flags 0 make ASM parse the whole class, code and debug information included.
        return getClassNode(name, runTransformers, 0);
    }
    @Override public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        // A dotted name becomes a resource path, e.g. "example.Main" gives "example/Main.class";
        // try-with-resources closes the stream, and a null resource is simply not closed.
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            // getResourceAsStream returns null when the class file is absent, which is reported as
            // ClassNotFoundException rather than an IOException.
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            // The caller's flags go straight to ASM, so ClassReader.SKIP_CODE, for example, would
            // leave the node without method bodies.
            new ClassReader(in).accept(node, readerFlags);
            return node;
        }
    }

    // ITransformerProvider: no transformers
    @Override public Collection<ITransformer> getTransformers() { return List.of(); }
    @Override public Collection<ITransformer> getDelegatedTransformers() { return List.of(); }
    /**
     * Exclusions are accepted and forgotten, since no transformer exists to skip anything.
     */
    @Override public void addTransformerExclusion(String name) {}

    // IClassTracker
    @Override public void registerInvalidClass(String className) {}
    @Override public boolean isClassLoaded(String className) { return false; }
    /**
     * Every class gets the same empty restriction string.
     */
    @Override public String getClassRestrictions(String className) { return ""; }
}
