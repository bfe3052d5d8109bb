// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.ParseResult;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.printer.DefaultPrettyPrinter;
import com.github.javaparser.printer.configuration.DefaultConfigurationOption;
import com.github.javaparser.printer.configuration.DefaultPrinterConfiguration;
import com.github.javaparser.printer.configuration.DefaultPrinterConfiguration.ConfigOption;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.testFramework.LightVirtualFile;

/** Reformats Java source with JavaParser's pretty printer (4-space indents); text that does not parse is left as is. */
public final class Formatter {
  private Formatter() {}

  public static Boolean reformat(PsiFile file) {
    String text = file.getText();
    String out = format(text);
    // Unlike the platform's code style reformat, which adjusts whitespace by project settings,
    // this reprints the whole tree through JavaParser. Text that fails to parse counts as success
    // and is left unchanged.
    if (out == null || out.equals(text)) return true;
    VirtualFile vf = file.getVirtualFile();
    if (vf instanceof LightVirtualFile l) l.setContent(Formatter.class, out, true);
    else {
      Document d = FileDocumentManager.getInstance().getDocument(vf);
      if (d == null) return false;
      d.setText(out);
    }
    if (file instanceof JFile j) j.sync();
    return true;
  }

  static String format(String text) {
    ParseResult<CompilationUnit> r = Snap.parser().parse(text);
    if (!r.isSuccessful() || r.getResult().isEmpty()) return null;
    DefaultPrinterConfiguration c = new DefaultPrinterConfiguration();
    c.addOption(new DefaultConfigurationOption(ConfigOption.END_OF_LINE_CHARACTER, "\n"));
    return new DefaultPrettyPrinter(c).print(r.getResult().get());
  }
}
