package com.nordenia.wlbmiddleware.bluetooth;

import java.util.ArrayList;

/**
 * Builds fixed-width ticket text for a thermal printer. Widths are counted in printer columns: a
 * full-width (CJK) character takes 2 columns, any other character 1. Every added row ends with a
 * line feed; deleteLastEmptyRow removes the last one, and the next add starts a new line again.
 */
public class TicketFormater {

	private StringBuilder result = new StringBuilder();
	private int ticketWidth = 32;

	public void setTicketWidth(int charsPerLine) {
		if (charsPerLine > 0)
			ticketWidth = charsPerLine;
	}

	/** Adds the text, wrapped at the ticket width. */
	public void addNormal(String text) {
		for (String line : wrap(text, ticketWidth))
			addLine(line);
	}

	/** Adds the text centred, each wrapped line centred on its own. */
	public void addMiddle(String text) {
		for (String line : wrap(text, ticketWidth))
			addLine(spaces((ticketWidth - width(line)) / 2) + line);
	}

	/** Adds text that is already laid out, as it is. */
	public void addFormated(String text) {
		if (text == null || text.length() == 0)
			return;
		startLine();
		result.append(text);
		if (text.charAt(text.length() - 1) != '\n')
			result.append('\n');
	}

	public void addBillDetail(ArrayList<ArrayList<String>> rows, ArrayList<String> title, double[] colWidths) {
		addBillDetail(rows, title, colWidths, colWidths);
	}

	/**
	 * Adds a table: a separator, the title row laid out by titleWidths, the rows laid out by
	 * colWidths, then a separator. Widths are fractions of the line. When they fill the line or
	 * more, the first column gets what the others leave, so title and rows stay aligned. A cell
	 * longer than its column wraps onto the following lines.
	 */
	public void addBillDetail(ArrayList<ArrayList<String>> rows, ArrayList<String> title, double[] colWidths,
			double[] titleWidths) {
		CreateLine();
		if (title != null)
			addRow(title, columns(titleWidths));
		if (rows != null) {
			int[] cols = columns(colWidths);
			for (ArrayList<String> row : rows)
				addRow(row, cols);
		}
		CreateLine();
	}

	/** Adds a separator line of '-' over the full width. */
	public void CreateLine() {
		addLine(repeat('-', ticketWidth));
	}

	/** Adds a line feed. */
	public void returnToNextLine() {
		result.append('\n');
	}

	/** Removes the line feed that ends the text, if any. */
	public void deleteLastEmptyRow() {
		int len = result.length();
		if (len > 0 && result.charAt(len - 1) == '\n')
			result.setLength(len - 1);
	}

	public String getResult() {
		return result.toString();
	}

	private int[] columns(double[] fractions) {
		int[] cols = new int[fractions.length];
		double sum = 0;
		int rest = 0;
		for (int i = 0; i < fractions.length; i++) {
			cols[i] = (int) (fractions[i] * ticketWidth);
			sum += fractions[i];
			if (i > 0)
				rest += cols[i];
		}
		if (cols.length > 0 && (sum > 0.999 || cols[0] + rest > ticketWidth))
			cols[0] = ticketWidth - rest;
		for (int i = 0; i < cols.length; i++)
			if (cols[i] < 1)
				cols[i] = 1;
		return cols;
	}

	private void addRow(ArrayList<String> cells, int[] cols) {
		ArrayList<ArrayList<String>> wrapped = new ArrayList<ArrayList<String>>();
		int lines = 1;
		for (int i = 0; i < cols.length; i++) {
			String cell = i < cells.size() ? cells.get(i) : "";
			// A gap of one column is kept before the next column.
			ArrayList<String> w = wrap(cell, i < cols.length - 1 && cols[i] > 1 ? cols[i] - 1 : cols[i]);
			wrapped.add(w);
			lines = Math.max(lines, w.size());
		}
		for (int l = 0; l < lines; l++) {
			StringBuilder line = new StringBuilder();
			int used = 0, start = 0;
			for (int i = 0; i < cols.length; i++) {
				ArrayList<String> w = wrapped.get(i);
				if (l < w.size() && w.get(l).length() > 0) {
					line.append(spaces(start - used)).append(w.get(l));
					used = start + width(w.get(l));
				}
				start += cols[i];
			}
			addLine(line.toString());
		}
	}

	private void addLine(String line) {
		startLine();
		result.append(line).append('\n');
	}

	private void startLine() {
		int len = result.length();
		if (len > 0 && result.charAt(len - 1) != '\n')
			result.append('\n');
	}

	/** Splits the text at its line breaks and at the given width; it always gives one line at least. */
	private static ArrayList<String> wrap(String text, int max) {
		ArrayList<String> lines = new ArrayList<String>();
		if (text == null)
			text = "";
		for (String part : text.replace("\r", "").split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			int w = 0;
			for (int i = 0; i < part.length();) {
				int cp = part.codePointAt(i);
				int cw = isWide(cp) ? 2 : 1;
				if (w + cw > max && line.length() > 0) {
					lines.add(line.toString());
					line.setLength(0);
					w = 0;
				}
				line.appendCodePoint(cp);
				w += cw;
				i += Character.charCount(cp);
			}
			lines.add(line.toString());
		}
		return lines;
	}

	private static int width(String s) {
		int w = 0;
		for (int i = 0; i < s.length();) {
			int cp = s.codePointAt(i);
			w += isWide(cp) ? 2 : 1;
			i += Character.charCount(cp);
		}
		return w;
	}

	private static boolean isWide(int cp) {
		return (cp >= 0x1100 && cp <= 0x115F) || (cp >= 0x2E80 && cp <= 0xA4CF) || (cp >= 0xAC00 && cp <= 0xD7A3)
				|| (cp >= 0xF900 && cp <= 0xFAFF) || (cp >= 0xFE30 && cp <= 0xFE4F) || (cp >= 0xFF00 && cp <= 0xFF60)
				|| (cp >= 0xFFE0 && cp <= 0xFFE6) || (cp >= 0x20000 && cp <= 0x3FFFD);
	}

	private static String spaces(int n) {
		return repeat(' ', n);
	}

	private static String repeat(char c, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(c);
		return sb.toString();
	}
}
