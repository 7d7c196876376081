import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Pins every constant of com.ixbeno.ViewIds to its number: writes values/public.xml (the fixed ids)
 * and values/ids.xml (aapt1 wants each pinned id declared) into a generated res folder.
 * Usage: java GenPublicIds.java <ViewIds.java> <out res dir>
 */
public class GenPublicIds {
    public static void main(String[] a) throws Exception {
        Matcher m = Pattern.compile("public static final int (\\w+) = (\\d+);").matcher(Files.readString(Path.of(a[0])));
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder(pub);
        int n = 0;
        while (m.find()) {
            pub.append(String.format("    <public type=\"id\" name=\"%s\" id=\"0x%08x\" />\n", m.group(1), Long.parseLong(m.group(2))));
            ids.append(String.format("    <item type=\"id\" name=\"%s\" />\n", m.group(1)));
            n++;
        }
        Path values = Path.of(a[1], "values");
        Files.createDirectories(values);
        Files.writeString(values.resolve("public.xml"), pub + "</resources>\n");
        Files.writeString(values.resolve("ids.xml"), ids + "</resources>\n");
        System.out.println("pinned ids: " + n);
    }
}
