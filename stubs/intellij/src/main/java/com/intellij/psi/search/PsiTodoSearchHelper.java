// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi.search;

import com.github.javaparser.ast.comments.Comment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.intellij.java.JFile;
import standin.intellij.java.PerProject;
import standin.intellij.java.Snap;

/** TODO items are the default patterns of the IDE ("\btodo\b.*" and "\bfixme\b.*", any case) inside comments. */
public class PsiTodoSearchHelper {
  private static final Pattern TODO = Pattern.compile("\\b(todo|fixme)\\b.*", Pattern.CASE_INSENSITIVE);

  public static PsiTodoSearchHelper getInstance(Project project) { return PerProject.get(project, PsiTodoSearchHelper.class, p -> new PsiTodoSearchHelper()); }

  public TodoItem[] findTodoItems(PsiFile file, int startOffset, int endOffset) {
    List<TodoItem> out = new ArrayList<>();
    // Unlike IntelliJ, non-Java files give no items here.
    if (!(file instanceof JFile j)) return new TodoItem[0];
    Snap s = j.sync();
    if (s.cu == null) return new TodoItem[0];
    for (Comment c : s.cu.getAllComments()) {
      int from = s.start(c), to = s.end(c);
      Matcher m = TODO.matcher(s.text.substring(from, to));
      while (m.find()) {
        TextRange r = new TextRange(from + m.start(), from + m.end());
        if (r.getStartOffset() >= startOffset && r.getEndOffset() <= endOffset) out.add(new TodoItem() {
          @Override public PsiFile getFile() { return file; }
          @Override public TextRange getTextRange() { return r; }
        });
      }
    }
    return out.toArray(new TodoItem[0]);
  }
}
