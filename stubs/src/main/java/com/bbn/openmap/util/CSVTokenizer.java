// Stand-in for the map toolkit's com.bbn.openmap.util.CSVTokenizer, written from this project's calls.
package com.bbn.openmap.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads comma-separated values field by field: each field is a token (a String, or a Double for
 * a number unless all fields are to be Strings), then a newline token ends each line and an EOF
 * token ends the input. Fields may be quoted with '"' ("" inside quotes is one quote).
 */
public class CSVTokenizer {
  private static final Object NEWLINE = new Object(), EOF = new Object();
  private final BufferedReader in;
  private final boolean allStrings;
  private final Deque<Object> pending = new ArrayDeque<>();

  public CSVTokenizer(BufferedReader in, boolean allStrings) {
    this.in = in;
    this.allStrings = allStrings;
  }

  /** The next token; a read failure is thrown as an UncheckedIOException. */
  public Object token() {
    if (pending.isEmpty()) {
      String line;
      try {
        line = in.readLine();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      if (line == null) return EOF;
      StringBuilder f = new StringBuilder();
      boolean quoted = false;
      for (int i = 0; i < line.length(); i++) {
        char c = line.charAt(i);
        if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') f.append(line.charAt(++i));
        else if (c == '"') quoted = !quoted;
        else if (c == ',' && !quoted) { pending.add(field(f.toString())); f.setLength(0); }
        else f.append(c);
      }
      pending.add(field(f.toString()));
      pending.add(NEWLINE);
    }
    return pending.poll();
  }

  private Object field(String s) {
    if (allStrings) return s;
    try { return Double.valueOf(s.trim()); } catch (NumberFormatException e) { return s; }
  }

  public boolean isNewline(Object token) { return token == NEWLINE; }

  public boolean isEOF(Object token) { return token == EOF; }

  public void close() throws IOException { in.close(); }
}
