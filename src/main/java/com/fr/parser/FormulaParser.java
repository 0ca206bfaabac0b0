package com.fr.parser;

import antlr.ANTLRException;
import antlr.RecognitionException;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads formula text into an Expression. A leading "=" is skipped. The grammar, from the loosest
 * binding:
 * <pre>
 * expr    := and ("||" and)*
 * and     := compare ("&&" and)*
 * compare := join (("=" | "==" | "!=" | "&lt;&gt;" | "&lt;" | "&lt;=" | "&gt;" | "&gt;=") join)*
 * join    := sum ("&amp;" sum)*
 * sum     := product (("+" | "-") product)*
 * product := power (("*" | "/" | "%") power)*
 * power   := unary ("^" unary)*
 * unary   := ("-" | "+" | "!") unary | primary
 * primary := number | "text" | 'text' | true | false | name | $param | cell | cell ":" cell
 *          | sheet "!" range | block "~" range | #n | NAME "(" [expr ("," expr)*] ")"
 *          | "(" expr ")" | "[" [expr ("," expr)*] "]"
 * </pre>
 * A cell is 1 to 3 letters and a row number, each may have a "$" in front (A1, $A$1, a1). A sheet
 * or block name with spaces or signs is quoted with single quotes. Text that does not parse
 * raises antlr.RecognitionException.
 */
public class FormulaParser {

    /**
     * Each "$" is optional. A cell has 1 to 3 letters and a row of 1 to 7 digits.
     */
    private static final Pattern CELL = Pattern.compile("(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]{1,7})");
    /**
     * Two-character operators come before their one-character prefixes, so "<=" is never read as
     * "<" followed by "=".
     */
    private static final String[] OPERATORS = {"&&", "||", "==", "!=", "<>", "<=", ">=",
            "+", "-", "*", "/", "%", "^", "&", "=", "<", ">", "!", "(", ")", "[", "]", ",", ":", "~"};

    private static final int EOF = 0, NUMBER = 1, STRING = 2, NAME = 3, QUOTED = 4, OP = 5, COLUMN_INDEX = 6;

    private final String text;
    private final List tokens = new ArrayList();
    private int pos = 0;

    private FormulaParser(String text) {
        this.text = text;
    }

    /**
     * Parses the formula text.
     */
    public static Expression parse(String statement) throws ANTLRException {
        // Null text raises RecognitionException like any other unparseable text.
        if (statement == null) {
            throw new RecognitionException("No formula");
        }
        String s = statement.trim();
        if (s.startsWith("=")) {
            s = s.substring(1);
        }
        FormulaParser p = new FormulaParser(s);
        p.tokenize();
        Node root = p.expr();
        // Text left after a full expression is an error, as in "1 2".
        if (p.peek().type != EOF) {
            throw p.error("Unexpected \"" + p.peek().text + "\"");
        }
        return new Expression(root);
    }

    /**
     * The name as it is written in a formula: quoted when it is not a plain name.
     */
    static String quoteName(String name) {
        // A plain name is a letter or "_" followed by letters, digits or "_". Other names are
        // single-quoted with any ' doubled: it's becomes 'it''s'.
        if (name.matches("[\\p{L}_][\\p{L}\\p{N}_]*")) {
            return name;
        }
        return "'" + name.replaceAll("'", "''") + "'";
    }

    private static final class Token {
        final int type;
        final String text;
        final int at;

        Token(int type, String text, int at) {
            this.type = type;
            this.text = text;
            this.at = at;
        }
    }

    private RecognitionException error(String msg) {
        // Positions in messages count from 1.
        return new RecognitionException(msg + " at " + (peek().at + 1) + " in formula: " + text);
    }

    private void tokenize() throws RecognitionException {
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
                int start = i;
                while (i < n && Character.isDigit(text.charAt(i))) {
                    i++;
                }
                if (i < n && text.charAt(i) == '.') {
                    i++;
                    while (i < n && Character.isDigit(text.charAt(i))) {
                        i++;
                    }
                }
                // The exponent is taken only if digits follow. "1e" reads as the number 1 followed
                // by the name e.
                if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
                    int j = i + 1;
                    if (j < n && (text.charAt(j) == '+' || text.charAt(j) == '-')) {
                        j++;
                    }
                    if (j < n && Character.isDigit(text.charAt(j))) {
                        i = j;
                        while (i < n && Character.isDigit(text.charAt(i))) {
                            i++;
                        }
                    }
                }
                tokens.add(new Token(NUMBER, text.substring(start, i), start));
            } else if (c == '"' || c == '\'') {
                int start = i;
                StringBuffer sb = new StringBuffer();
                i++;
                while (true) {
                    if (i >= n) {
                        throw new RecognitionException("Unclosed quote at " + (start + 1) + " in formula: " + text);
                    }
                    char d = text.charAt(i);
                    if (d == c) {
                        // A doubled quote stands for one quote character: 'it''s' gives it's.
                        if (i + 1 < n && text.charAt(i + 1) == c) {
                            sb.append(c);
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    // Backslash escapes work only in double quotes. \n, \t and \r map to control
                    // characters, and any other escaped character stands for itself. Single-quoted
                    // text keeps backslashes as they are.
                    if (d == '\\' && c == '"' && i + 1 < n) {
                        char e = text.charAt(++i);
                        sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
                    } else {
                        sb.append(d);
                    }
                    i++;
                }
                // Single-quoted text becomes QUOTED. primary treats it as a sheet or block name
                // before "!" or "~", and as text otherwise.
                tokens.add(new Token(c == '"' ? STRING : QUOTED, sb.toString(), start));
            } else if (isNameStart(c)) {
                int start = i;
                i++;
                while (i < n && isNamePart(text.charAt(i))) {
                    i++;
                }
                tokens.add(new Token(NAME, text.substring(start, i), start));
            } else if (c == '#' && i + 1 < n && Character.isDigit(text.charAt(i + 1))) {
                // The token text is the digits only, but its position points at the "#".
                int start = ++i;
                while (i < n && Character.isDigit(text.charAt(i))) {
                    i++;
                }
                tokens.add(new Token(COLUMN_INDEX, text.substring(start, i), start - 1));
            } else {
                String op = null;
                for (int k = 0; k < OPERATORS.length; k++) {
                    if (text.startsWith(OPERATORS[k], i)) {
                        op = OPERATORS[k];
                        break;
                    }
                }
                if (op == null) {
                    throw new RecognitionException("Unexpected character '" + c + "' at " + (i + 1) + " in formula: " + text);
                }
                tokens.add(new Token(OP, op, i));
                i += op.length();
            }
        }
        // EOF is always the last token, so peek never runs past the list and peek(ahead) stops at
        // it.
        tokens.add(new Token(EOF, "", n));
    }

    private static boolean isNameStart(char c) {
        // "$" and "@" may start a name, so "$A$1" and "$param" each read as one NAME token. "@"
        // cannot appear after the first character.
        return Character.isLetter(c) || c == '_' || c == '$' || c == '@';
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    private Token peek() {
        return (Token) tokens.get(pos);
    }

    private Token peek(int ahead) {
        return (Token) tokens.get(Math.min(pos + ahead, tokens.size() - 1));
    }

    private boolean isOp(Token t, String op) {
        return t.type == OP && t.text.equals(op);
    }

    private boolean acceptOp(String op) {
        if (isOp(peek(), op)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expectOp(String op) throws RecognitionException {
        if (!acceptOp(op)) {
            throw error("Expected \"" + op + "\" but found \"" + peek().text + "\"");
        }
    }

    private String acceptAnyOp(String[] ops) {
        for (int i = 0; i < ops.length; i++) {
            if (acceptOp(ops[i])) {
                return ops[i];
            }
        }
        return null;
    }

    private Node expr() throws RecognitionException {
        Node left = and();
        while (acceptOp("||")) {
            left = new BinaryExpression("||", left, and());
        }
        return left;
    }

    private Node and() throws RecognitionException {
        Node left = compare();
        while (acceptOp("&&")) {
            // Left-associative: a && b && c is (a && b) && c.
            left = new BinaryExpression("&&", left, compare());
        }
        return left;
    }

    private Node compare() throws RecognitionException {
        Node left = join();
        String op;
        // Comparisons chain left to right: 1 < 2 < 3 is (1 < 2) < 3.
        while ((op = acceptAnyOp(new String[]{"==", "!=", "<>", "<=", ">=", "=", "<", ">"})) != null) {
            left = new BinaryExpression(op, left, join());
        }
        return left;
    }

    private Node join() throws RecognitionException {
        Node left = sum();
        while (acceptOp("&")) {
            left = new BinaryExpression("&", left, sum());
        }
        return left;
    }

    private Node sum() throws RecognitionException {
        Node left = product();
        String op;
        while ((op = acceptAnyOp(new String[]{"+", "-"})) != null) {
            left = new BinaryExpression(op, left, product());
        }
        return left;
    }

    private Node product() throws RecognitionException {
        Node left = power();
        String op;
        while ((op = acceptAnyOp(new String[]{"*", "/", "%"})) != null) {
            left = new BinaryExpression(op, left, power());
        }
        return left;
    }

    private Node power() throws RecognitionException {
        Node left = unary();
        // "^" is left-associative and binds looser than a sign: 2^3^2 is (2^3)^2 = 64, and -2^2 is
        // (-2)^2 = 4.
        while (acceptOp("^")) {
            left = new BinaryExpression("^", left, unary());
        }
        return left;
    }

    private Node unary() throws RecognitionException {
        String op = acceptAnyOp(new String[]{"-", "+", "!"});
        if (op != null) {
            return new UnaryExpression(op, unary());
        }
        return primary();
    }

    private Node primary() throws RecognitionException {
        Token t = peek();
        switch (t.type) {
            case NUMBER:
                pos++;
                return new Literal(number(t.text), t.text);
            case STRING:
                pos++;
                return new Literal(t.text, quoteText(t.text));
            case COLUMN_INDEX:
                pos++;
                return new AtomColumnIndex(Integer.parseInt(t.text));
            case QUOTED:
                pos++;
                // A quoted name before "!" or "~" names a sheet or block. Otherwise 'abc' is the
                // same text value as "abc".
                if (isOp(peek(), "!") || isOp(peek(), "~")) {
                    return qualified(t.text);
                }
                return new Literal(t.text, quoteText(t.text));
            case NAME:
                pos++;
                return name(t);
            default:
                break;
        }
        if (acceptOp("(")) {
            Node inner = expr();
            expectOp(")");
            // The parentheses are kept as a node so that exString can write them back.
            return new ParenExpression(inner);
        }
        if (acceptOp("[")) {
            return new ArrayExpression(list("]"));
        }
        throw error(t.type == EOF ? "Unexpected end" : "Unexpected \"" + t.text + "\"");
    }

    private Node name(Token t) throws RecognitionException {
        // A name followed by "(" is always a function call, even when it looks like a cell.
        if (isOp(peek(), "(")) {
            pos++;
            return new FunctionCall(t.text, list(")"));
        }
        if (isOp(peek(), "!") || isOp(peek(), "~")) {
            return qualified(t.text);
        }
        // The cell test comes before true/false and plain names. "AB12" is a cell, while "ABCD1"
        // (4 letters) stays a name.
        ColumnRowLiteral cell = cell(t.text);
        if (cell != null) {
            return range(cell);
        }
        if ("true".equalsIgnoreCase(t.text)) {
            return new Literal(Boolean.TRUE, t.text);
        } else if ("false".equalsIgnoreCase(t.text)) {
            return new Literal(Boolean.FALSE, t.text);
        }
        return new NameLiteral(t.text);
    }

    /**
     * The sheet or block reference after its name: "!" or "~", then a cell or range.
     */
    private Node qualified(String name) throws RecognitionException {
        // "!" is tried first. If neither "!" nor "~" follows, expectOp("~") throws.
        boolean sheet = acceptOp("!");
        if (!sheet) {
            expectOp("~");
        }
        Token t = peek();
        // After "!" or "~" only a NAME token that matches CELL is accepted; "Sheet1!x" is an
        // error.
        ColumnRowLiteral cell = t.type == NAME ? cell(t.text) : null;
        if (cell == null) {
            throw error("Expected a cell after \"" + name + "\"");
        }
        pos++;
        cell = range(cell);
        return sheet ? (Node) new SheetIntervalLiteral(name, cell) : new BlockIntervalLiteral(name, cell);
    }

    /**
     * A cell token that was just read (pos is past it), with an optional ":cell" after it.
     */
    private ColumnRowLiteral cell(String name) throws RecognitionException {
        Matcher m = CELL.matcher(name);
        // A "$" before the letters needs one before the row as well. So "$A1" stays a name, while
        // "A$1" and "$A$1" are cells.
        if (!m.matches() || (m.group(1).length() > 0 && m.group(3).length() == 0)) {
            return null;
        }
        ColumnRow cr = columnRow(m);
        return new ColumnRowLiteral(new ColumnRowRange(cr, null), name);
    }

    private ColumnRowLiteral range(ColumnRowLiteral first) throws RecognitionException {
        if (!isOp(peek(), ":")) {
            return first;
        }
        pos++;
        Token t = peek();
        Matcher m = CELL.matcher(t.text);
        // After ":" a token that is not a cell is an error; it is not read as a name.
        if (t.type != NAME || !m.matches()) {
            throw error("Expected a cell after \":\"");
        }
        pos++;
        // The range text joins the first cell's text as written with the second token's text.
        return new ColumnRowLiteral(new ColumnRowRange(first.getRange().getFrom(), columnRow(m)),
                first.exString(null) + ":" + t.text);
    }

    private static ColumnRow columnRow(Matcher m) {
        String letters = m.group(2).toUpperCase();
        int col = 0;
        for (int i = 0; i < letters.length(); i++) {
            // Letters count from 1, in base 26. "AB" is 1 × 26 + 2 = 28, giving column index 27;
            // row "1" gives row index 0.
            col = col * 26 + (letters.charAt(i) - 'A' + 1);
        }
        return ColumnRow.valueOf(col - 1, Integer.parseInt(m.group(4)) - 1);
    }

    private Node[] list(String close) throws RecognitionException {
        List items = new ArrayList();
        // An empty list, as in "f()" or "[]", is allowed. "f(1,)" fails because another expression
        // must follow the comma.
        if (!acceptOp(close)) {
            do {
                items.add(expr());
            } while (acceptOp(","));
            expectOp(close);
        }
        // The array holds the items in the order written.
        return (Node[]) items.toArray(new Node[items.size()]);
    }

    private static String quoteText(String s) {
        StringBuffer sb = new StringBuffer("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The escapes match the tokenizer's double-quote rules, so the text reads back
            // unchanged.
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c == '\n' ? "\\n" : c == '\t' ? "\\t" : c == '\r' ? "\\r" : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    private static Number number(String s) {
        // Fewer than 19 characters always fits a long. Values up to Integer.MAX_VALUE become
        // Integer, and "2147483648" becomes Long. Decimals, exponents and 19 or more digits become
        // Double.
        if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0 && s.length() < 19) {
            long v = Long.parseLong(s);
            return v <= Integer.MAX_VALUE ? (Number) new Integer((int) v) : new Long(v);
        }
        return new Double(s);
    }
}
