/*
 * Reads each named class from the jar with ASM, copies it through a visitor that drops one method,
 * and writes the copy under the output directory at the same internal path. A class listed twice
 * is re-read from the jar each time, so its later copy replaces the earlier one.
 */
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Build tool: android-all holds hidden framework methods that the public SDK leaves out, and
 * Context.getUserId()I clashes with the app's own getUserId() returning String. This writes
 * copies of the given classes without the given methods, for the compile class path only.
 * Usage: java -cp asm.jar StripHiddenApi.java android-all.jar outDir class#method#descriptor...
 */
public class StripHiddenApi {
    public static void main(String[] args) throws Exception {
        try (ZipFile jar = new ZipFile(args[0])) {
            for (int i = 2; i < args.length; i++) {
                final String[] spec = args[i].split("#");
                ZipEntry entry = jar.getEntry(spec[0] + ".class");
                ClassReader reader;
                try (InputStream in = jar.getInputStream(entry)) {
                    reader = new ClassReader(in);
                }
                // Flags 0 keep the existing frames and max values, which stay valid because
                // dropping a method changes no other code.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                    @Override
                    public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                        if (name.equals(spec[1]) && desc.equals(spec[2])) {
                            // Null makes ASM write nothing for this method; overloads with another
                            // descriptor are kept.
                            return null;
                        }
                        return super.visitMethod(access, name, desc, sig, ex);
                    }
                }, 0);
                Path out = Path.of(args[1], spec[0] + ".class");
                Files.createDirectories(out.getParent());
                Files.write(out, writer.toByteArray());
            }
        }
    }
}
