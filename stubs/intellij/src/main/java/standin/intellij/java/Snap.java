// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.Position;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.TypeDeclaration;
import java.util.ArrayList;
import java.util.List;

/** One parse of a Java file's text: the JavaParser tree and the PSI nodes built over it. */
public final class Snap {
  public final JFile file;
  public final String text;
  public final CompilationUnit cu;
  public final List<PsiNode> top = new ArrayList<>();
  public final List<JClass> classes = new ArrayList<>();
  private final int[] lines;

  Snap(JFile file, String text) {
    this.file = file; this.text = text;
    List<Integer> ls = new ArrayList<>(List.of(0));
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n' || c == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n')) ls.add(i + 1);
    }
    lines = ls.stream().mapToInt(Integer::intValue).toArray();
    cu = parse(text);
    if (cu != null) for (TypeDeclaration<?> t : cu.getTypes()) classes.add(new JClass(this, null, t));
  }

  /** A parser for the running JDK's language level. */
  static JavaParser parser() {
    ParserConfiguration.LanguageLevel level;
    try { level = ParserConfiguration.LanguageLevel.valueOf("JAVA_" + Runtime.version().feature()); }
    catch (IllegalArgumentException e) { level = ParserConfiguration.LanguageLevel.BLEEDING_EDGE; }
    return new JavaParser(new ParserConfiguration().setLanguageLevel(level));
  }

  static CompilationUnit parse(String text) { return parser().parse(text).getResult().orElse(null); }

  public String packageName() { return cu == null ? "" : cu.getPackageDeclaration().map(p -> p.getNameAsString()).orElse(""); }

  public int offset(Position p) {
    int l = Math.max(0, Math.min(p.line - 1, lines.length - 1));
    return Math.max(0, Math.min(text.length(), lines[l] + p.column - 1));
  }

  public int start(Node n) { return n.getRange().map(r -> offset(r.begin)).orElse(0); }

  public int end(Node n) { return n.getRange().map(r -> Math.min(text.length(), offset(r.end) + 1)).orElse(0); }

  /** The 0-based line of an offset. */
  public int line(int offset) {
    int lo = 0, hi = lines.length - 1;
    while (lo < hi) { int m = (lo + hi + 1) / 2; if (lines[m] <= offset) lo = m; else hi = m - 1; }
    return lo;
  }
}
