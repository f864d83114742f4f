// Stand-in for Forge's ModFileScanData (host engine, not rebuilt): annotations found on a mod's classes.
package net.minecraftforge.forgespi.language;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Stream;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class ModFileScanData {
    public record AnnotationData(Type annotationType, ElementType targetType, Type clazz, String memberName,
                                 Map<String, Object> annotationData) {}

    private final Set<AnnotationData> annotations = new CopyOnWriteArraySet<>();

    public Set<AnnotationData> getAnnotations() { return annotations; }

    /** Reads the class-level annotations of every .class file in a folder or jar. */
    public void scan(Path root) throws IOException {
        if (Files.isDirectory(root)) {
            scanTree(root);
        } else {
            try (FileSystem jar = FileSystems.newFileSystem(root)) {
                scanTree(jar.getPath("/"));
            }
        }
    }

    private void scanTree(Path root) throws IOException {
        List<Path> classes;
        try (Stream<Path> walk = Files.walk(root)) {
            classes = walk.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path p : classes) {
            try (InputStream in = Files.newInputStream(p)) {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    private Type owner;

                    @Override
                    public void visit(int version, int access, String name, String sig, String sup, String[] itf) {
                        owner = Type.getObjectType(name);
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        // Annotation values are not read, so annotationData is always empty, and
                        // field and method annotations are never recorded; Forge's scan data holds
                        // both.
                        annotations.add(new AnnotationData(Type.getType(descriptor), ElementType.TYPE, owner,
                                owner.getClassName(), Map.of()));
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            }
        }
    }
}
