/*
 * Builds chart models from project data, renders them to images and prints the images as
 * hexadecimal text through the project's BoardPrinter. Two static factories choose the path:
 * createFromSeries fills the model from two list views via buildModel, while createChart picks a
 * builder class from a settings attribute and hands its model to setChartModel. Both then
 * construct the writer, whose constructor reads chart type, size and palette from the settings,
 * and call writeChart, which renders through renderImage and streams the encoded bytes.
 * writeSeries can follow to print a legend swatch and caption per series, reusing writeImage.
 * Settings keys, type names, image formats and message text come from the static strings table
 * built once at class load.
 */
package app.tree;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Instances are made only by the two factories through the private constructor; a chart model must
 * be in place, by buildModel or setChartModel, before writeChart or writeSeries runs.
 */
public class ChartImageWriter {
   /**
    * Nibble-to-character table for the hex output; index 0 to 15 gives the upper-case digit.
    */
   private static final char[] hexDigits = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
   private final ProjectContext2 context;
   /**
    * Renderer selector, 1 to 10 after construction, since the constructor replaces the 0 from a
    * missing attribute with 1.
    */
   private int chartType;
   /**
    * Requested width as returned by parseSize, or -1 when the attribute is absent; it is passed
    * unchanged to each renderer and also decides whether writeChart prints the scaled size line.
    */
   private int width;
   private int height;
   private DataRow chartModel;
   private ColorPalette palette;
   /**
    * Table of 41 entries filled by the static block and read by fixed index everywhere else in the
    * class.
    */
   private static final String[] strings;

   static {
      // Slots are filled in the order segments are read, so each index used elsewhere depends on
      // that order.
      String[] decoded = new String[41];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int segmentLength = 12;
      int offset = -1;
      // Key for the first packed string; the second packed string gets its own key and first
      // segment length once the first runs out.
      int key = 65;
      boolean secondPart = false;

      // each segment is followed by the length of the next one
      while(true) {
         if (packed.isEmpty()) break;
         offset++;
         // The length character was skipped by the increment, so substring takes exactly
         // segmentLength characters after it.
         char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
         int index = 0;

         do {
            int mask;
            // The mask depends on the character's position within the segment and cycles through
            // seven values; each character is XORed with key XOR mask, so both the position and
            // the current key affect the result.
            switch(index % 7) {
            case 0:
               mask = 92;
               break;
            case 1:
               mask = 72;
               break;
            case 2:
               mask = 3;
               break;
            case 3:
               mask = 7;
               break;
            case 4:
               mask = 80;
               break;
            case 5:
               mask = 116;
               break;
            default:
               mask = 86;
               break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while(index < chars.length);

         // intern lets equal entries share one instance.
         decoded[count++] = new String(chars).intern();
         // When input remains, the character at the new offset is the next segment's length, taken
         // as its char code.
         if((offset += segmentLength) < packedLength) {
            segmentLength = packed.charAt(offset);
            continue;
         }

         // Once both packed strings are consumed the loop ends; otherwise it switches to the
         // second one.
         if(secondPart) {
            break;
         }

         packed = "";
         packedLength = packed.length();
         segmentLength = 4;
         offset = -1;
         key = 74;
         secondPart = true;
      }

      strings = decoded;
   }

   /**
    * Builds a chart from two list views, the first giving the category rows and the second the
    * series columns, and writes it at once. It returns null when fewer than two views are given,
    * either view is empty, or CellValue.create gives null for the configured type name, which is
    * logged as an error. An IllegalArgumentException, as the constructor passes on for a bad chart
    * type, also yields null without a report; any other exception is shown through ErrorDialogs.
    */
   public static ChartImageWriter createFromSeries(ProjectContext2 context, List<AbstractListView> views) {
      ColorSettings settings = context.getSettings();

      try {
         if(views == null || views.size() < 2) {
            return null;
         }

         AbstractListView rowView = views.get(0);
         if(rowView.getCount() == 0) {
            return null;
         }

         AbstractListView colView = views.get(1);
         if(colView.getCount() == 0) {
            return null;
         }

         String typeName = settings.getAttribute(strings[35]);
         CellValue value = CellValue.create(context, typeName);
         if(value == null) {
            LogWindow.logLine(LogLevel.ERROR, strings[13] + typeName);
            return null;
         }

         ChartImageWriter writer = new ChartImageWriter(context);
         writer.buildModel(value, rowView, colView);
         writer.writeChart();
         return writer;
      } catch (IllegalArgumentException e) {
         // invalid chart settings yield no chart
      } catch (Exception e) {
         ErrorDialogs.reportError(strings[4], e);
      }

      return null;
   }

   /**
    * Builds a chart whose model comes from one of several builder classes chosen by a settings
    * attribute, then writes it. The attribute value is lowercased and stripped of every match of
    * the pattern strings[29] before matching, so case and those characters do not affect the
    * choice. Returns null for an unknown kind, which is logged, for an IllegalArgumentException
    * without report, or for any other exception after showing it.
    */
   static ChartImageWriter createChart(ProjectContext2 context) {
      String[] guard = ProjectContext2.getGuardStrings();

      try {
         ColorSettings settings = context.getSettings();
         String typeStr = settings.putAttribute(strings[9], "").toLowerCase().replaceAll(strings[29], "");
         int chartKind = -1;

         // A hash match is confirmed with equals, so a different string with the same hash leaves
         // chartKind at -1 and reaches the default branch.
         switch(typeStr.hashCode()) {
         case -297100190:
            if(typeStr.equals(strings[22])) {
               chartKind = 0;
            }
            break;
         case 735826722:
            if(typeStr.equals(strings[0])) {
               chartKind = 1;
            }
            break;
         case 1822206162:
            if(typeStr.equals(strings[25])) {
               chartKind = 2;
            }
            break;
         case -615090903:
            if(typeStr.equals(strings[10])) {
               chartKind = 3;
            }
            break;
         case 601043743:
            if(typeStr.equals(strings[33])) {
               chartKind = 4;
            }
            break;
         case -1587101582:
            if(typeStr.equals(strings[28])) {
               chartKind = 5;
            }
            break;
         case -2033536536:
            if(typeStr.equals(strings[3])) {
               chartKind = 6;
            }
            break;
         case 1109856468:
            if(typeStr.equals(strings[18])) {
               chartKind = 7;
            }
            break;
         case -338245155:
            if(typeStr.equals(strings[14])) {
               chartKind = 8;
            }
            break;
         }

         switch(chartKind) {
         // Kinds 0 and 1 share one builder fed with the selected columns and rows.
         case 0:
         case 1: {
            DataRow model = BoardSource.build(null, context.getProject(), context.getColumns(context.getColumnSelection()), context.getRows(context.getRowSelection()));
            ChartImageWriter writer = new ChartImageWriter(context);
            writer.setChartModel(model);
            writer.writeChart();
            return writer;
         }
         case 2: {
            // Kind 2 collects the root's direct children that have type flags; when
            // getGuardStrings returns null, this and the similar loops stop after the first child.
            ArrayList flagged = new ArrayList();

            for(TreeNode6 node : context.getChildren(context.getRoot())) {
               if(node.hasTypeFlags()) {
                  flagged.add(node);
               }

               if(guard == null) {
                  break;
               }
            }

            DataRow model = RankedTableBuilder.build(null, context.getProject(), flagged, context.getRows(context.getRowSelection()));
            ChartImageWriter writer = new ChartImageWriter(context);
            writer.setChartModel(model);
            writer.writeChart();
            return writer;
         }
         case 3: {
            // Kind 3 uses the root's childless children together with the selected values.
            ArrayList leaves = new ArrayList();

            for(TreeNode6 node : context.getChildren(context.getRoot())) {
               if(!node.hasChildren()) {
                  leaves.add(node);
               }

               if(guard == null) {
                  break;
               }
            }

            DataRow model = (new CountScoreDialog(context.getProject())).build(leaves, context.getValues(context.getValueSelection()));
            ChartImageWriter writer = new ChartImageWriter(context);
            writer.setChartModel(model);
            writer.writeChart();
            return writer;
         }
         case 4: {
            DataRow model = (new PrimaryResolver(context.getProject())).build(context.getRows(context.getRowSelection()), context.getValues(context.getValueSelection()));
            ChartImageWriter writer = new ChartImageWriter(context);
            writer.setChartModel(model);
            writer.writeChart();
            return writer;
         }
         case 5: {
            ArrayList leaves = new ArrayList();
            // Childless children are gathered as in kind 3, and after the last child useCalculated
            // is overwritten with the project's isCalculated flag, so the per-node value only
            // decides the dialog class when the loop ends early.
            Iterator iterator = context.getChildren(context.getRoot()).iterator();

            boolean useCalculated;
            while(true) {
               if(iterator.hasNext()) {
                  TreeNode6 node = (TreeNode6)iterator.next();
                  useCalculated = node.hasChildren();
                  if(guard == null) {
                     break;
                  }

                  if(!useCalculated) {
                     leaves.add(node);
                  }

                  continue;
               }

               useCalculated = context.getProject().isCalculated();
               break;
            }

            ScoreDialog scoreDialog;
            if(useCalculated) {
               scoreDialog = new CalculatedScoreDialog(context.getProject());
            } else {
               scoreDialog = new FilteredScoreDialog(context.getProject());
            }

            DataRow model = scoreDialog.build(leaves, context.getValues(context.getValueSelection()));
            ChartImageWriter writer = new ChartImageWriter(context);
            writer.setChartModel(model);
            writer.writeChart();
            return writer;
         }
         case 6: {
            ScoreReportBase report;
            // ScoreReport is kept for calculated projects only when getGuardStrings gives a
            // non-null result; otherwise SecondaryResolver is used.
            choose: {
               if(context.getProject().isCalculated()) {
                  report = new ScoreReport(context.getProject());
                  if(guard != null) {
                     break choose;
                  }
               }

               report = new SecondaryResolver(context.getProject());
            }

            DataRow model = report.build(context.getRows(context.getRowSelection()), context.getValues(context.getValueSelection()));
            ChartImageWriter writer = new ChartImageWriter(context);
            writer.setChartModel(model);
            writer.writeChart();
            return writer;
         }
         case 7: {
            ArrayList flagged = new ArrayList();

            for(TreeNode6 node : context.getChildren(context.getRoot())) {
               if(node.hasTypeFlags()) {
                  flagged.add(node);
               }

               if(guard == null) {
                  break;
               }
            }

            DataRow model = (new TypeCountScoreDialog(context.getProject())).build(flagged, context.getValues(context.getValueSelection()));
            ChartImageWriter writer = new ChartImageWriter(context);
            writer.setChartModel(model);
            writer.writeChart();
            return writer;
         }
         case 8: {
            ArrayList flagged = new ArrayList();
            // Same shape as kind 5, but collecting flagged children and choosing between the two
            // type score dialogs.
            Iterator iterator = context.getChildren(context.getRoot()).iterator();

            boolean useCalculated;
            while(true) {
               if(iterator.hasNext()) {
                  TreeNode6 node = (TreeNode6)iterator.next();
                  useCalculated = node.hasTypeFlags();
                  if(guard == null) {
                     break;
                  }

                  if(useCalculated) {
                     flagged.add(node);
                  }

                  continue;
               }

               useCalculated = context.getProject().isCalculated();
               break;
            }

            ScoreDialog scoreDialog;
            if(useCalculated) {
               scoreDialog = new CalculatedTypeScoreDialog(context.getProject());
            } else {
               scoreDialog = new FilteredTypeScoreDialog(context.getProject());
            }

            DataRow model = scoreDialog.build(flagged, context.getValues(context.getValueSelection()));
            ChartImageWriter writer = new ChartImageWriter(context);
            writer.setChartModel(model);
            writer.writeChart();
            return writer;
         }
         default:
            // Reached for any unrecognized kind, including a hash match whose equals test failed.
            LogWindow.reportUnknownType(settings.toString());
            break;
         }
      } catch (IllegalArgumentException e) {
         // invalid chart settings yield no chart
      } catch (Exception e) {
         ErrorDialogs.reportError(strings[4], e);
      }

      return null;
   }

   /**
    * Reads all display settings once; any IllegalArgumentException from parsing is passed on to
    * the factory, which turns it into a null result.
    */
   private ChartImageWriter(ProjectContext2 context) {
      this.context = context;
      ColorSettings settings = context.getSettings();

      try {
         this.chartType = parseChartType(settings);
         // A missing type attribute gives 0 here, so type 1 becomes the default renderer.
         if(this.chartType <= 0) {
            this.chartType = 1;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      // A null result for the size attribute keeps the -1 marker for an unset width.
      String widthStr = settings.putAttribute(strings[6], (String)null);
      this.width = -1;

      try {
         if(widthStr != null) {
            this.width = parseSize(widthStr);
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      String heightStr = settings.putAttribute(strings[21], (String)null);
      this.height = -1;

      try {
         if(heightStr != null) {
            this.height = parseSize(heightStr);
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      try {
         // A palette is always present afterwards, so buildModel can call colorFor without a null
         // check.
         this.palette = ColorPalette.fromSettings(settings);
         if(this.palette == null) {
            this.palette = new ColorPalette();
         }

      } catch (IllegalArgumentException e) {
         throw e;
      }
   }

   /**
    * Maps the type attribute to a renderer number by case-insensitive comparison against ten names
    * in order, so the first equal name wins. A missing attribute gives 0, and any other value
    * throws IllegalArgumentException with a formatted message naming that value.
    */
   private static int parseChartType(ColorSettings settings) {
      String valueString;
      try {
         valueString = settings.putAttribute(strings[30], (String)null);
         if(valueString == null) {
            return 0;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      try {
         if(valueString.equalsIgnoreCase(strings[32])) {
            return 1;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      try {
         if(valueString.equalsIgnoreCase(strings[19])) {
            return 2;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      try {
         if(valueString.equalsIgnoreCase(strings[8])) {
            return 3;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      try {
         if(valueString.equalsIgnoreCase(strings[27])) {
            return 4;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      try {
         if(valueString.equalsIgnoreCase(strings[34])) {
            return 5;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      try {
         if(valueString.equalsIgnoreCase(strings[2])) {
            return 6;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      try {
         if(valueString.equalsIgnoreCase(strings[17])) {
            return 7;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      try {
         if(valueString.equalsIgnoreCase(strings[20])) {
            return 8;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      try {
         if(valueString.equalsIgnoreCase(strings[24])) {
            return 9;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      try {
         if(valueString.equalsIgnoreCase(strings[15])) {
            return 10;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      throw new IllegalArgumentException(Messages.format(strings[16], valueString));
   }

   /**
    * Fills chartModel from the two views: row labels become the categories and each column becomes
    * one series holding one number per row. Each series gets its label and a palette color keyed
    * by the column; a cell value is obtained by writing the column, then the row, into format and
    * reading toNumber with the formatter. The scale comes from format.getType() when it gives one,
    * otherwise from the observed minimum and maximum.
    */
   private void buildModel(CellValue format, AbstractListView rowView, AbstractListView colView) {
      String[] guard = ProjectContext2.getGuardStrings();
      ComplianceLevel complianceLevel = this.context.getProject().getConfig().getComplianceLevel();

      // COMPLIANCE is lowered to MATURITY when SpecialHandler does not support the current
      // document, so the formatter is created at MATURITY for such documents.
      if(complianceLevel == ComplianceLevel.COMPLIANCE && !SpecialHandler.supports(this.context.getDocument())) {
         complianceLevel = ComplianceLevel.MATURITY;
      }

      ColorSettings settings = this.context.getSettings();
      Formatter formatter = Formatter.create(settings.getAttribute(strings[39]), complianceLevel);

      // when set, NONE entries are left out of the chart
      boolean keepEmpty = !format.isEmpty();
      // Category labels in view order, skipping NONE under the same test as the series loop so
      // labels and values stay aligned.
      TextList stats = new TextList(rowView.getTitle());

      for(Object row : rowView.getElements()) {
         if(row == TreeNode4.NONE && keepEmpty && guard != null) {
            continue;
         }

         stats.add(rowView.getLabel(row));
         if(guard == null) {
            break;
         }
      }

      // max starts at 0 rather than the lowest double, so the range handed to DataSeries.create
      // always reaches 0; values -5 and -2 give min -5 and max 0. With no values at all, min stays
      // Double.MAX_VALUE.
      double min = Double.MAX_VALUE;
      double max = 0.0D;
      SeriesList seriesList = new SeriesList();

      for(Object column : colView.getElements()) {
         if(column == TreeNode4.NONE && keepEmpty && guard != null) {
            continue;
         }

         // The column is written once per series before its rows, so every row value in this
         // series is read after this column.
         format.writeValue(column);
         // Capacity is the category count, which matches the values added because both loops skip
         // the same rows.
         DataSeries2 series = new DataSeries2(colView.getLabel(column), stats.size());
         series.setColor(this.palette.colorFor(colView.getColorKey(column)));

         for(Object row : rowView.getElements()) {
            if(guard == null) {
               break;
            }

            if(row == TreeNode4.NONE && keepEmpty) {
               continue;
            }

            format.writeValue(row);
            double value = format.toNumber(formatter);
            if(value < min) {
               min = value;
            }

            if(value > max) {
               max = value;
            }

            series.add(value);
         }

         seriesList.add(series);
         if(guard == null) {
            break;
         }
      }

      // A type from the cell value takes precedence over the computed range.
      DataSeries scale = format.getType();
      if(scale == null) {
         scale = DataSeries.create(this.context.getProject(), min, max, true);
      }

      this.chartModel = new DataRow(null, stats, scale, seriesList);
   }

   /**
    * Renders chartModel and prints it as an image block: a header line with the image size, an
    * optional scaled-size line, the image bytes as hex text, and a closing empty line. Nothing is
    * printed when the context has no printer or rendering yields null; exceptions while encoding
    * or printing are reported through ErrorDialogs.
    */
   public void writeChart() {
      String[] guard = ProjectContext2.getGuardStrings();
      BoardPrinter printer = this.context.getPrinter();

      if(printer == null) {
         return;
      }

      try {
         BufferedImage image = this.renderImage(this.chartModel);
         if(image == null) {
            return;
         }

         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         // The image is encoded in the format named by strings[36] into memory before anything is
         // printed, so a failed encode prints no header.
         ImageIO.write(image, strings[36], stream);
         stream.close();
         byte[] bytes = stream.toByteArray();

         printer.print(String.format(strings[40], image.getWidth(), image.getHeight()));
         // The scaled line appears only when a width or height was configured; each image pixel
         // counts as 15, so a 400 by 300 image gives 6000 by 4500.
         if(this.width > 0 || this.height > 0) {
            int scaledWidth = image.getWidth() * 15;
            int scaledHeight = image.getHeight() * 15;
            printer.print(String.format(strings[23], scaledWidth, scaledHeight));
         }

         // image data as hex text, printed in chunks of the buffer size
         int pos = 0;
         char[] output = new char[2048];

         for(int index = 0; index < bytes.length; index++) {
            byte element = bytes[index];
            // Each byte becomes two digits, high nibble first; the mask drops the sign bits that
            // >> spreads for negative bytes, so the byte -89 (0xA7) prints as A7.
            output[pos] = hexDigits[element >> 4 & 15];
            output[pos + 1] = hexDigits[element & 15];
            pos += 2;
            if(guard == null) {
               break;
            }

            // The buffer length is even and two characters are added per byte, so pos reaches
            // exactly 2048 and a full line holds 1024 bytes.
            if(pos >= output.length) {
               printer.print(new String(output));
               pos = 0;
            }
         }

         // Prints the partial last chunk; an image whose byte count is a multiple of 1024 has
         // nothing left here.
         if(pos > 0) {
            printer.print(new String(output, 0, pos));
         }

         printer.print("");
      } catch (Exception e) {
         ErrorDialogs.reportException((String)null, e);
      }
   }

   /**
    * Chooses a renderer by chartType and renders at the configured width and height, -1 meaning
    * unset. Types 1 to 3 use their own renderer only when the model has at least three values and
    * fall back to HorizontalBarChart otherwise. Any exception from a renderer is dropped and gives
    * null, which makes writeChart print nothing.
    */
   private BufferedImage renderImage(DataRow model) {
      String[] guard = ProjectContext2.getGuardStrings();

      if(this.chartType <= 0) {
         return null;
      }

      try {
         switch(this.chartType) {
         case 1: {
            ChartRenderer writer;
            // With two values, for example, type 1 is drawn by HorizontalBarChart instead of
            // RadarPlot.
            if(model.getValues().size() >= 3) {
               writer = new RadarPlot(model);
               if(guard != null) {
                  return writer.render(this.width, this.height);
               }
            }

            writer = new HorizontalBarChart(model);
            return writer.render(this.width, this.height);
         }
         case 2: {
            ChartRenderer writer;
            if(model.getValues().size() >= 3) {
               writer = new RadialBarChart(model);
               if(guard != null) {
                  return writer.render(this.width, this.height);
               }
            }

            writer = new HorizontalBarChart(model);
            return writer.render(this.width, this.height);
         }
         case 3: {
            ChartRenderer writer;
            if(model.getValues().size() >= 3) {
               writer = new ProfileLineChart(model);
               if(guard != null) {
                  return writer.render(this.width, this.height);
               }
            }

            writer = new HorizontalBarChart(model);
            return writer.render(this.width, this.height);
         }
         case 4:
            return new LineChart(model).render(this.width, this.height);
         case 5:
            return new PressureProfileChart(model).render(this.width, this.height);
         case 6:
            return new AreaChart(model).render(this.width, this.height);
         case 7:
            return new HorizontalBarChart(model).render(this.width, this.height);
         case 8:
            return new StackedBarChart(model).render(this.width, this.height);
         case 9:
            return new StackedChart(model).render(this.width, this.height);
         case 10:
            return new ComboChart(model).render(this.width, this.height);
         default:
            return null;
         }
      } catch (Exception e) {
      }

      return null;
   }

   /**
    * Prints one image in the same block layout as writeChart, but encoded with strings[1] and
    * always including the scaled line; writeSeries uses it for legend swatches. A null printer or
    * image prints nothing.
    */
   private void writeImage(BufferedImage image) {
      String[] guard = ProjectContext2.getGuardStrings();
      BoardPrinter printer = this.context.getPrinter();

      if(printer == null) {
         return;
      }

      try {
         if(image == null) {
            return;
         }

         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         ImageIO.write(image, strings[1], stream);
         stream.close();
         byte[] bytes = stream.toByteArray();

         printer.print(String.format(strings[37], image.getWidth(), image.getHeight()));
         int scaledWidth = image.getWidth() * 15;
         int scaledHeight = image.getHeight() * 15;
         printer.print(String.format(strings[38], scaledWidth, scaledHeight));

         int pos = 0;
         char[] output = new char[2048];

         for(int index = 0; index < bytes.length; index++) {
            byte element = bytes[index];
            // >>> and >> give the same digit here because the mask keeps only the low four bits of
            // the shifted value.
            output[pos] = hexDigits[element >>> 4 & 15];
            output[pos + 1] = hexDigits[element & 15];
            pos += 2;
            if(guard == null) {
               break;
            }

            if(pos >= output.length) {
               printer.print(new String(output));
               pos = 0;
            }
         }

         if(pos > 0) {
            printer.print(new String(output, 0, pos));
         }

         printer.print("");
      } catch (Exception e) {
         ErrorDialogs.reportException((String)null, e);
      }
   }

   /**
    * Converts a number with an optional letter suffix into an integer size. Characters before the
    * first letter are the number and everything from that letter on is the unit, matched
    * case-insensitively against five names with fixed factors; the product is truncated, so 12
    * with factor 1.333333333 gives 15, not 16. An unknown unit is logged and gives 400, and any
    * parse failure, such as a suffix with no digits before it, is reported and gives 400.
    */
   static int parseSize(String sizeString) {
      String[] guard = ProjectContext2.getGuardStrings();

      try {
         int index = 0;
         int letterIndex;

         while(true) {
            if(index < sizeString.length()) {
               // letterIndex first holds a 1 or 0 flag for the current character and is then
               // reused for the position of the first letter.
               letterIndex = Character.isLetter(sizeString.charAt(index)) ? 1 : 0;
               if(guard == null) {
                  break;
               }

               if(letterIndex == 0) {
                  ++index;
                  continue;
               }
            }

            letterIndex = index;
            break;
         }

         // No letter found: the whole string must be an integer, and a NumberFormatException from
         // it reaches the catch and returns 400.
         if(letterIndex >= sizeString.length()) {
            return Integer.parseInt(sizeString);
         }

         String number = sizeString.substring(0, index);
         String unit = sizeString.substring(index);

         // scale factor for the unit suffix; an unknown unit gives the default size
         double factor;
         if(unit.equalsIgnoreCase(strings[31])) {
            factor = 37.795275591D;
         } else if(unit.equalsIgnoreCase(strings[11])) {
            factor = 3.7795275591D;
         } else if(unit.equalsIgnoreCase(strings[5])) {
            factor = 96.0D;
         } else if(unit.equalsIgnoreCase(strings[12])) {
            factor = 1.333333333D;
         } else if(unit.equalsIgnoreCase(strings[26])) {
            factor = 1.0D;
         } else {
            LogWindow.reportMissingB(sizeString);
            return 400;
         }

         if(guard == null) {
            LogWindow.reportMissingB(sizeString);
            return 400;
         }

         return (int)((double)Integer.parseInt(number) * factor);
      } catch (Exception e) {
         ErrorDialogs.reportException(sizeString, e);
         return 400;
      }
   }

   /**
    * Prints a legend with one swatch image and caption per series of chartModel, between
    * beginLegend and endLegend; each caption is strings[7] followed by the series name. Exceptions
    * are dropped without report, so a missing printer or model ends the method with nothing
    * printed.
    */
   public void writeSeries() {
      String[] guard = ProjectContext2.getGuardStrings();

      try {
         BoardPrinter printer = this.context.getPrinter();
         SeriesList group = this.chartModel.getSeries();
         printer.beginLegend();

         for(int i = 0; i < group.size(); ++i) {
            DataSeries2 series = group.get(i);
            this.writeImage(LegendBuilder.swatchFor(series.getColor()));
            printer.printCaption(strings[7] + series.getName());
            if(guard == null) {
               return;
            }
         }

         printer.endLegend();
      } catch (Exception e) {
      }
   }

   /**
    * Sets the model read by writeChart and writeSeries; createChart calls it in place of
    * buildModel.
    */
   public void setChartModel(DataRow chartModel) {
      this.chartModel = chartModel;
   }
}
