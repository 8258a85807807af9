/*
 * Draws a radar chart from a DataRow, entirely inside the constructor, using the drawing calls
 * inherited from ChartBase. The constructor first draws one filled polygon per series, then the
 * spokes and axis labels, then a ring and a name for each scale entry. Every value goes through
 * toRadius, which maps it onto 0 to 150 pixels using the first and last scale values, linearly or
 * after a logarithm when the scale is enabled.
 */
package app.tree;

import java.awt.Color;

public class RadarPlot extends ChartBase {
	
	/**
	 * The chart is centred on the origin, and radius is the pixel radius of the outermost ring.
	 */
	private final int centerX, centerY, radius;
	private int limit;
	private static final int OFFSET;
	private final DataRow model;
	private final TextList axis;
	private final DataSeries scale;
	private final SeriesList series;
	/**
	 * When the scale is enabled these hold logarithms, so toRadius takes the logarithm of its
	 * input before comparing.
	 */
	private double minValue, maxValue;
	/**
	 * Pixel radius of the scale entry at the model's position; drawGrid draws it as a thicker ring
	 * and drawAxisLabels skips it.
	 */
	private final int selectedPos;
	private static final String[] messages;

	// Decodes the packed message keys.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0013';
		int pos = -1;
		while (true) {
			if (packed.isEmpty()) break;
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
					case 0:
						key = 91;
						break;
					case 1:
						key = 75;
						break;
					case 2:
						key = 24;
						break;
					case 3:
						key = 22;
						break;
					case 4:
						key = 100;
						break;
					case 5:
						key = 98;
						break;
					default:
						key = 59;
						break;
				}
				chars[i] = (char) (chars[i] ^ (42 ^ key));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		messages = decoded;
		OFFSET = (int) Math.round(16.18);
	}
	
	public RadarPlot(DataRow model) throws IllegalArgumentException {
		// With fewer than three axis entries no polygon can be formed, so an error is shown and
		// construction is aborted by the exception.
		if (model.getValues().size() < 3) {
			ErrorReporter.showError(Strings.get(messages[1]), Strings.get(messages[0]));
			throw new IllegalArgumentException();
		}
		this.model = model;
		this.axis = model.getValues();
		this.scale = model.getSeries();
		this.series = model.getAxis();
		centerX = centerY = 0;
		radius = 150;
		limit = 500;
		minValue = scale.getValue(0);
		maxValue = scale.getValue(scale.size() - 1);
		if (scale.isEnabled()) {
			minValue = Math.log(minValue);
			maxValue = Math.log(maxValue);
		}
		selectedPos = toRadius(scale.getValue(model.getPosition()));
		drawSeries();
		drawGrid();
		drawAxisLabels();
	}
	
	private void drawGrid() {
		// A radius of 0 or 1 means the selected value lies at or below the minimum, so no ring is
		// drawn.
		if (Math.abs(selectedPos) > 1) {
			drawCircle(2.0D, Color.DARK_GRAY, centerX, centerY, selectedPos);
		}
		final int n = axis.size();
		final int xdist = (radius + 20);
		// The angle starts at π/2 so the first spoke points straight up, and it decreases by step
		// so spokes go clockwise; with n = 4 they point up, right, down, left. Screen y is
		// subtracted because it grows downward.
		double x, y, angle = Math.PI / 2.0, step = 2.0 * Math.PI / n;
		double[] labelX = new double[n];
		double[] labelY = new double[n];
		for (int i = 0; i < n; i++, angle -= step) {
			final double cos = Math.cos(angle);
			final double sin = Math.sin(angle);
			// Spokes reach 5 pixels past the outer ring, and labels sit 20 pixels past it.
			x = (radius + 5) * cos;
			y = (radius + 5) * sin;
			drawLine(1.0D, Color.DARK_GRAY, centerX, centerY, centerX + x, centerY - y);
			labelX[i] = xdist * cos;
			labelY[i] = xdist * sin;
		}
		// Spread the labels vertically so that neighbours keep at least 20 apart.
		int i = 0;
		while (labelY[i] > 0) {
			i++;
		}
		// Walking back from the first label that is not above the centre, each earlier label is
		// lifted to at least 20 above the one after it.
		for (int j = i - 1; j >= 0; j--) {
			labelY[j] = Math.max(labelY[j], labelY[j + 1] + 20);
		}
		for (; labelX[i] > 0; i++) {
			labelY[i] = Math.min(labelY[i], labelY[i - 1] - 20);
		}
		while (labelY[i] < 0) {
			i++;
		}
		for (int j = i; labelX[j] < 0; j--) {
			labelY[j] = Math.min(labelY[j], labelY[j + 1] - 20);
		}
		for (int j = i; j < labelX.length; j++) {
			labelY[j] = Math.max(labelY[j], labelY[j - 1] + 20);
		}
		for (i = 0; i < n; i++) {
			x = labelX[i];
			// Labels with x at or above zero, including the top one, get one alignment argument,
			// and left-side labels get another.
			if (x >= 0) {
				this.drawText(axis.get(i), 7, centerX + labelX[i],
						centerY - labelY[i]);
			} else {
				this.drawText(axis.get(i), 3, centerX + labelX[i],
						centerY - labelY[i]);
			}
		}
	}
	
	private void drawAxisLabels() {
		int radPos;
		for (int i = 0; i < scale.size(); i++) {
			radPos = toRadius(scale.getValue(i));
			// The selected entry's ring was already drawn by drawGrid, but its name is still
			// drawn, just above the ring's top.
			if (i != model.getPosition()) {
				drawCircle(1.0D, Color.DARK_GRAY, centerX, centerY, radPos);
			}
			drawText(scale.getName(i), 4, centerX - 5, centerY - radPos - 5);
		}
	}
	
	private void drawSeries() {
		// A selected model draws polygons from last to first, otherwise first to last, so the
		// opposite end of the list is painted last.
		if (model.isSelected()) {
			for (int i = series.size() - 1; i >= 0; i--) {
				DataSeries2 polygon = series.get(i);
				drawSeriesPolygon(polygon, polygon.getColor());
			}
		} else {
			for (int i = 0; i < series.size(); i++) {
				DataSeries2 polygon = series.get(i);
				drawSeriesPolygon(polygon, polygon.getColor());
			}
		}
	}
	
	private void drawSeriesPolygon(DataSeries2 polygon, Color color) {
		final int[] p = new int[axis.size()];
		final int[] q = new int[axis.size()];
		double radPos, angle = Math.PI / 2.0;
		final double step = 2.0 * Math.PI / axis.size();
		for (int i = 0; i < axis.size(); i++, angle -= step) {
			// Vertex i uses the same angle as spoke i, so it lies on that spoke at the value's
			// radius.
			radPos = toRadius(polygon.valueAt(i));
			p[i] = (int)Math.round(centerX + radPos * Math.cos(angle));
			q[i] = (int)Math.round(centerY - radPos * Math.sin(angle));
		}
		fillPolygon(color, p, q);
	}
	
	/**
	 * Values are clamped to 0 and radius, then scaled linearly; with a minimum of 0 and a maximum
	 * of 10, the value 2.5 gives rel 0.25 and 150 × 0.25 = 37.5, which rounds to 38.
	 */
	private int toRadius(double value) {
		double x = value;
		if (scale.isEnabled()) {
			x = Math.log(x);
		}
		if (x <= minValue) {
			return 0;
		}
		if (x >= maxValue) {
			return radius;
		}
		double rel = (x - minValue) / (maxValue - minValue);
		return (int)Math.round(radius * rel);
	}
	
}
