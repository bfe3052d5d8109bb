// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.facade;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** What the engine reads from a class file: methods with their Code attribute, line numbers, local names and handlers. */
final class ClassFile {
    static final int PUBLIC = 0x0001, STATIC = 0x0008, BRIDGE = 0x0040, ABSTRACT = 0x0400, SYNTHETIC = 0x1000;

    static final class Method {
        int access;
        String name;
        String descriptor;
        String signature;
        /** The instructions with constant-pool references spelled out, and the handlers: what the fingerprint hashes. */
        byte[] code = new byte[0];
        int codeLength;
        final TreeSet<Integer> lines = new TreeSet<>();
        final Map<Integer, String> localNames = new HashMap<>();
        final List<String> handlers = new ArrayList<>();

        boolean is(int flag) { return (access & flag) != 0; }

        /** Changes whenever the method's instructions or handlers do (line numbers and constant-pool layout don't count). */
        String fingerprint() { return hash(name + descriptor, code); }
    }

    int access;
    String sourceFile;
    final List<Method> methods = new ArrayList<>();
    byte[] bytes;

    static ClassFile read(ClassLoader loader, Class<?> type) throws IOException {
        String resource = type.getName().replace('.', '/') + ".class";
        try (InputStream in = loader != null && loader.getResource(resource) != null ? loader.getResourceAsStream(resource)
            : type.getResourceAsStream("/" + resource)) {
            if (in == null) throw new IOException("No class file for " + type.getName());
            return read(in.readAllBytes());
        }
    }

    static ClassFile read(byte[] bytes) throws IOException {
        ClassFile cf = new ClassFile();
        cf.bytes = bytes;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        if (in.readInt() != 0xCAFEBABE) throw new IOException("Not a class file");
        in.readUnsignedShort();
        in.readUnsignedShort();
        int count = in.readUnsignedShort();
        String[] utf8 = new String[count];
        int[] classNameIndex = new int[count];
        ConstantPool pool = new ConstantPool(count, utf8);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            pool.tag[i] = tag;
            switch (tag) {
                case 1: utf8[i] = in.readUTF(); break;
                case 7: classNameIndex[i] = pool.a[i] = in.readUnsignedShort(); break;
                case 8: case 16: case 19: case 20: pool.a[i] = in.readUnsignedShort(); break;
                case 15: pool.a[i] = in.readUnsignedByte(); pool.b[i] = in.readUnsignedShort(); break;
                case 9: case 10: case 11: case 12: case 17: case 18: pool.a[i] = in.readUnsignedShort(); pool.b[i] = in.readUnsignedShort(); break;
                case 3: case 4: pool.value[i] = in.readInt(); break;
                case 5: case 6: pool.value[i] = in.readLong(); i++; break;
                default: throw new IOException("Bad constant pool tag " + tag);
            }
        }
        cf.access = in.readUnsignedShort();
        in.readUnsignedShort();
        in.readUnsignedShort();
        in.skipBytes(2 * in.readUnsignedShort());
        int fields = in.readUnsignedShort();
        for (int f = 0; f < fields; f++) {
            in.skipBytes(6);
            skipAttributes(in);
        }
        int methods = in.readUnsignedShort();
        for (int m = 0; m < methods; m++) {
            Method method = new Method();
            method.access = in.readUnsignedShort();
            method.name = utf8[in.readUnsignedShort()];
            method.descriptor = utf8[in.readUnsignedShort()];
            int attributes = in.readUnsignedShort();
            for (int a = 0; a < attributes; a++) {
                String name = utf8[in.readUnsignedShort()];
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if ("Code".equals(name)) readCode(method, body, utf8, classNameIndex, pool);
                else if ("Signature".equals(name)) method.signature = utf8[u2(body, 0)];
            }
            cf.methods.add(method);
        }
        int attributes = in.readUnsignedShort();
        for (int a = 0; a < attributes; a++) {
            String name = utf8[in.readUnsignedShort()];
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            if ("SourceFile".equals(name)) cf.sourceFile = utf8[u2(body, 0)];
        }
        return cf;
    }

    private static void readCode(Method method, byte[] body, String[] utf8, int[] classNameIndex, ConstantPool pool) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        in.skipBytes(4);
        method.codeLength = in.readInt();
        byte[] code = new byte[method.codeLength];
        in.readFully(code);
        StringBuilder instructions = new StringBuilder();
        normalize(code, pool, instructions);
        int handlers = in.readUnsignedShort();
        for (int h = 0; h < handlers; h++) {
            in.skipBytes(6);
            int type = in.readUnsignedShort();
            method.handlers.add(type == 0 ? "java.lang.Throwable" : utf8[classNameIndex[type]].replace('/', '.'));
        }
        instructions.append(method.handlers);
        method.code = instructions.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        int attributes = in.readUnsignedShort();
        for (int a = 0; a < attributes; a++) {
            String name = utf8[in.readUnsignedShort()];
            int length = in.readInt();
            if ("LineNumberTable".equals(name)) {
                int n = in.readUnsignedShort();
                for (int i = 0; i < n; i++) { in.readUnsignedShort(); method.lines.add(in.readUnsignedShort()); }
            } else if ("LocalVariableTable".equals(name)) {
                int n = in.readUnsignedShort();
                for (int i = 0; i < n; i++) {
                    int start = in.readUnsignedShort();
                    in.readUnsignedShort();
                    String local = utf8[in.readUnsignedShort()];
                    in.readUnsignedShort();
                    int slot = in.readUnsignedShort();
                    if (start == 0) method.localNames.put(slot, local);
                }
            } else in.skipBytes(length);
        }
    }

    /** The constant pool, kept raw and spelled out on demand. */
    private static final class ConstantPool {
        final int[] tag, a, b;
        final Object[] value;
        final String[] utf8;

        ConstantPool(int count, String[] utf8) {
            tag = new int[count]; a = new int[count]; b = new int[count]; value = new Object[count];
            this.utf8 = utf8;
        }

        String text(int i) {
            if (i <= 0 || i >= tag.length) return "#" + i;
            switch (tag[i]) {
                case 1: return utf8[i];
                case 3: case 4: case 5: case 6: return tag[i] + ":" + value[i];
                case 7: case 8: case 16: case 19: case 20: return tag[i] + ":" + text(a[i]);
                case 15: return "h" + a[i] + ":" + text(b[i]);
                case 17: case 18: return "indy" + a[i] + ":" + text(b[i]);
                default: return text(a[i]) + "." + text(b[i]);
            }
        }
    }

    /** Writes each instruction with its operands, constant-pool indexes replaced by what they refer to. */
    private static void normalize(byte[] code, ConstantPool pool, StringBuilder out) {
        int pc = 0;
        while (pc < code.length) {
            int op = code[pc] & 0xff;
            out.append(op).append(' ');
            int next = pc + 1;
            if (op == 0x12) { out.append(pool.text(code[pc + 1] & 0xff)); next = pc + 2; }
            else if (op == 0x13 || op == 0x14 || (op >= 0xb2 && op <= 0xb8) || op == 0xbb || op == 0xbd || op == 0xc0 || op == 0xc1) {
                out.append(pool.text(u2(code, pc + 1))); next = pc + 3;
            } else if (op == 0xb9 || op == 0xba) { out.append(pool.text(u2(code, pc + 1))); next = pc + 5; }
            else if (op == 0xc5) { out.append(pool.text(u2(code, pc + 1))).append(' ').append(code[pc + 3]); next = pc + 4; }
            else if (op == 0xaa || op == 0xab) {
                int p = (pc + 4) & ~3;
                int n = op == 0xaa ? s4(code, p + 8) - s4(code, p + 4) + 1 : s4(code, p + 4);
                next = op == 0xaa ? p + 12 + 4 * n : p + 8 + 8 * n;
                for (int i = pc + 1; i < next; i++) out.append(code[i]).append(',');
            } else {
                int size = op == 0xc4 ? ((code[pc + 1] & 0xff) == 0x84 ? 6 : 4)
                    : op == 0x10 || op == 0xbc || op == 0xa9 || (op >= 0x15 && op <= 0x19) || (op >= 0x36 && op <= 0x3a) ? 2
                    : op == 0x11 || op == 0x84 || (op >= 0x99 && op <= 0xa8) || op == 0xc6 || op == 0xc7 ? 3
                    : op == 0xc8 || op == 0xc9 ? 5 : 1;
                for (int i = pc + 1; i < pc + size; i++) out.append(code[i]).append(',');
                next = pc + size;
            }
            out.append(';');
            pc = next;
        }
    }

    private static int s4(byte[] b, int i) { return (b[i] << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff); }

    private static void skipAttributes(DataInputStream in) throws IOException {
        int attributes = in.readUnsignedShort();
        for (int a = 0; a < attributes; a++) {
            in.readUnsignedShort();
            in.skipBytes(in.readInt());
        }
    }

    private static int u2(byte[] b, int i) { return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff); }

    static String hash(String prefix, byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(prefix.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            byte[] d = digest.digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i++) sb.append(String.format("%02x", d[i]));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
