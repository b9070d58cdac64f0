// Writes the view binding classes (package com.apps.authenticator.authie.databinding) from the
// layouts, as the Android build's viewBinding does: one class per layout, named after it
// (activity_main.xml gives ActivityMainBinding), with inflate(), getRoot() and a field for each view
// that has an id, named as view binding names it (dots_indicator gives dotsIndicator).
// Run: java build/ViewBinding.java <layout dir> <output source dir>
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewBinding {
    public static void main(String[] args) throws Exception {
        // The package path is placed under the second argument; createDirectories builds any
        // missing parents and does nothing if the path exists.
        Path out = Path.of(args[1], "com/apps/authenticator/authie/databinding");
        Files.createDirectories(out);
        // Every entry in the layout directory is treated as a layout. Each output file depends
        // only on its own layout, so the listing order does not matter.
        for (File layout : new File(args[0]).listFiles()) {
            // Strips the extension: for example, loading_dialog.xml gives loading_dialog, then
            // LoadingDialog, then LoadingDialogBinding.
            String name = layout.getName().replace(".xml", "");
            String cls = camel(name, true) + "Binding";
            // The default factory is not namespace-aware, so getAttribute("android:id") matches
            // the literal prefixed attribute name.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(layout)
                    .getDocumentElement();
            String rootType = type(root);
            StringBuilder fields = new StringBuilder();
            StringBuilder lookups = new StringBuilder();
            // Returns all descendants in document order but not the root itself, so an id on the
            // root element gets no field.
            NodeList views = root.getElementsByTagName("*");
            for (int i = 0; i < views.getLength(); i++) {
                Element view = (Element) views.item(i);
                String id = view.getAttribute("android:id");
                // Only ids declared with "@+id/" get fields; "@id/" references and elements with
                // no id (empty attribute) are skipped.
                if (!id.startsWith("@+id/")) continue;
                // Drops the five-character prefix before camel-casing. An id already in camel
                // case, such as addQRButton, passes through unchanged.
                String field = camel(id.substring(5), false);
                fields.append("    public final ").append(type(view)).append(' ').append(field).append(";\n");
                // The lookup uses the raw id name, because R.id keeps the name as written in the
                // layout.
                lookups.append("        this.").append(field).append(" = root.findViewById(R.id.")
                        .append(id.substring(5)).append(");\n");
            }
            // The generated inflate always inflates with attachToRoot false and adds the root to
            // the parent itself when asked. The one-argument form passes a null parent.
            Files.writeString(out.resolve(cls + ".java"), "package com.apps.authenticator.authie.databinding;\n\n"
                    + "import android.view.LayoutInflater;\nimport android.view.ViewGroup;\n"
                    + "import com.apps.authenticator.authie.R;\n\n"
                    + "public final class " + cls + " {\n    private final " + rootType + " root;\n" + fields
                    + "\n    private " + cls + "(" + rootType + " root) {\n        this.root = root;\n" + lookups
                    + "    }\n\n    public " + rootType + " getRoot() {\n        return root;\n    }\n\n"
                    + "    public static " + cls + " inflate(LayoutInflater inflater) {\n"
                    + "        return inflate(inflater, null, false);\n    }\n\n"
                    + "    public static " + cls + " inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n"
                    + "        " + rootType + " root = (" + rootType + ") inflater.inflate(R.layout." + name + ", parent, false);\n"
                    + "        if (attachToParent) parent.addView(root);\n"
                    + "        return new " + cls + "(root);\n    }\n}\n");
        }
    }

    /**
     * A tag containing a dot is already a full class name. A bare "View" maps to
     * android.view.View; any other bare tag is placed in android.widget, for example LinearLayout.
     */
    private static String type(Element view) {
        String tag = view.getTagName();
        if (tag.contains(".")) return tag;
        return tag.equals("View") ? "android.view.View" : "android.widget." + tag;
    }

    /**
     * An underscore is dropped and upper-cases the next character; other characters are kept as
     * they are. For example, ("dots_indicator", false) gives dotsIndicator, and repeated
     * underscores act as one.
     */
    private static String camel(String name, boolean upperFirst) {
        StringBuilder sb = new StringBuilder();
        boolean upper = upperFirst;
        for (char c : name.toCharArray()) {
            if (c == '_') { upper = true; continue; }
            sb.append(upper ? Character.toUpperCase(c) : c);
            upper = false;
        }
        return sb.toString();
    }
}
