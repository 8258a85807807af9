/*
 * Shows one DataRow as a chart in its own frame, with a toolbar of zoom and chart-type actions
 * above a scrolling panel that draws the rendered image. Each zoomTo method creates its own chart
 * object for the source on first use and caches it, makes it the currentPainter, renders it at the
 * current zoom and passes the image to setPageImage, which resizes and repaints the panel.
 * ZoomFieldListener re-renders currentPainter when the typed zoom changes. The package-level
 * static accessors let actions, listeners and panels reach the private state. Printing through
 * Printable draws the page image, merged with the overlay image while the overlay dialog is
 * visible.
 */
package app.tree;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class CenterMarkRenderer implements Printable {
    /**
     * Applied to the frame, page panel, scroll pane and viewport, so the margin around the image
     * and any area beyond it look the same.
     */
    private static final Color BACKGROUND_COLOR = Color.WHITE;
    private final Workspace model;
    private final DataRow pageSource;
    /**
     * Last rendered chart image; null until a render succeeds, and setPageImage never sets it back
     * to null.
     */
    private BufferedImage pageImage;
    private static final Dimension SEPARATOR_SIZE;
    private final JTextField zoomField;
    /**
     * Scale factor passed to every render call; it starts at 1.0 and changes only through setZoom,
     * which does not re-render by itself.
     */
    private double zoom = 1.0d;
    /**
     * Chart chosen by the most recent zoomTo call; ZoomFieldListener re-renders this one when the
     * zoom changes, so it is null until some zoomTo method has run.
     */
    private ChartBase currentPainter;
    private ChartBase fitPainter;
    private ChartBase widthPainter;
    private ChartBase heightPainter;
    private ProfileLineChart fullPagePainter;
    private PressureProfileChart customPainter;
    private StackedBarChart facingPainter;
    private LineChart pageSizePainter;
    private HorizontalBarChart fitPagePainter;
    private StackedChart thumbnailPainter;
    private ComboChart defaultPainter;
    private final JScrollPane scrollPane;
    private final JPanel pagePanel;
    /**
     * Together with overlayImage, set only through the static setters; buildCompositeImage merges
     * the overlay only while this dialog exists and is visible.
     */
    private JDialog dialog;
    private BufferedImage overlayImage;
    private final ChartNavigator navigator;
    private final JFrame frame;
    /**
     * Filled by the static initializer; entries are used as a setting key, message keys and the
     * two layout constraints for the content pane.
     */
    private static final String[] strings;

    public CenterMarkRenderer(Workspace workspace, DataRow source, boolean enableExtended, GraphicsConfiguration gc) {
        int b = ChartBase.flag();
        this.pageSource = source;
        this.model = workspace;
        this.frame = Messages.createFrame(source.getName(), gc);
        // 1 is HIDE_ON_CLOSE, so the window system hides the frame rather than disposing it.
        this.frame.setDefaultCloseOperation(1);
        this.frame.setBackground(BACKGROUND_COLOR);
        String hostName = Messages.getSetting(strings[1]);
        // A case-insensitive match of the setting maximizes the frame; any other value, including
        // a missing one, gives a frame scaled by 75.
        if (strings[5].equalsIgnoreCase(hostName)) {
            WindowUtils.maximize(this.frame);
            if (b != 0) {
                Messages.init(new String[5]);
                this.frame.setSize(WindowUtils.scaledSize(this.frame, 75));
            }
        } else {
            this.frame.setSize(WindowUtils.scaledSize(this.frame, 75));
        }
        this.frame.addWindowListener(new DisposeOnCloseListener2(this));
        Container contentPane = this.frame.getContentPane();
        this.zoomField = new JTextField(Numbers.formatPercent(this.zoom), 5);
        // The toolbar lays its items out in a row and would stretch the text field to fill the
        // spare width; capping it at the preferred size keeps it five columns wide.
        this.zoomField.setMaximumSize(this.zoomField.getPreferredSize());
        this.zoomField.addActionListener(new ZoomFieldListener(this, null));
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // The fit, width, height and actual-size actions appear only when
        // EditionConfig.isVerified() returns true.
        if (EditionConfig.isVerified()) {
            toolBar.add(new ZoomToFitAction(this));
            toolBar.add(new ZoomToWidthAction(this));
            toolBar.add(new ZoomToHeightAction(this));
            toolBar.add(new ZoomToActualAction(this));
            toolBar.add(new JToolBar.Separator(SEPARATOR_SIZE));
        }
        toolBar.add(this.zoomField);
        toolBar.add(new JToolBar.Separator(SEPARATOR_SIZE));
        toolBar.add(new ZoomToFullPageAction(this));
        toolBar.add(new ZoomToCustomAction(this));
        toolBar.add(new ZoomToFitPageAction(this));
        toolBar.add(new ZoomToFacingAction(this));
        toolBar.add(new ZoomToThumbnailsAction(this));
        // enableExtended controls both the default-chart action and, further down, the overlay
        // action.
        if (enableExtended) {
            toolBar.add(new ZoomToDefaultAction(this));
        }
        toolBar.add(new ExportAction(this));
        toolBar.add(new PrintAction(this));
        if (enableExtended) {
            toolBar.add(new OverlayAction(this));
        }
        if (workspace.isSlowMode()) {
            toolBar.add(new SlowModeAction(this));
        }
        toolBar.add(new JToolBar.Separator(SEPARATOR_SIZE));
        this.navigator = new ChartNavigator(this);
        toolBar.add(this.navigator);
        contentPane.add(toolBar, strings[6]);
        this.pagePanel = new PainterPanel(this);
        this.pagePanel.setBackground(BACKGROUND_COLOR);
        // The panel goes into the scroll pane, and its preferred size, set by setPageImage, drives
        // the scroll bars.
        this.scrollPane = new CenterPaintScrollPane(this, this.pagePanel);
        this.scrollPane.setBackground(BACKGROUND_COLOR);
        this.scrollPane.getViewport().setBackground(BACKGROUND_COLOR);
        // 0 is SIMPLE_SCROLL_MODE, so the viewport repaints the whole visible area on each scroll
        // instead of copying pixels.
        this.scrollPane.getViewport().setScrollMode(0);
        contentPane.add(this.scrollPane, strings[0]);
        // Shown only after every component is added, so the first layout already includes the
        // toolbar and the scroll pane.
        this.frame.setVisible(true);
    }

    private void paintImage(Graphics g) {
        if (this.pageImage != null) {
            // The fixed 20-pixel offset gives a left and top margin; setPageImage adds the same 20
            // to the preferred size so the image still fits.
            g.drawImage(this.pageImage, 20, 20, null);
        }
    }

    /**
     * Draws the message text for strings[2] centred on the point given by the two ints, tilted by
     * -0.3 radians, which turns it counterclockwise on screen because the y axis points down.
     */
    private void paintWatermark(Graphics g, int pageWidth, int pageHeight) {
        String watermark = Messages.getString(strings[2]);
        double possibleAngle = -0.3d;
        Graphics2D g2 = (Graphics2D) g;
        Font font = g2.getFont();
        // Style 1 is BOLD; the size of 100 points is fixed and does not depend on the page size.
        Font largeFont = font.deriveFont(1, 100.0f);
        g2.setFont(largeFont);
        FontRenderContext frc = g2.getFontRenderContext();
        Rectangle2D bounds = largeFont.getStringBounds(watermark, frc);
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        // Half the string width to the left centres the text horizontally on the origin; half its
        // height downward lowers the baseline so the text sits around the centre line.
        float x = (float) (-(width / 2.0d));
        float y = (float) (height / 2.0d);
        // Rule 3 is SRC_OVER, so the text is blended at 40 percent opacity over what is already
        // painted.
        g2.setComposite(AlphaComposite.getInstance(3, 0.4f));
        g2.setColor(Color.BLUE);
        g2.translate(pageWidth, pageHeight);
        g2.rotate(possibleAngle);
        g2.drawString(watermark, x, y);
        // The rotation and translation are undone in reverse order, and the font is restored, so
        // later painting on the same Graphics uses the original transform and font.
        g2.rotate(-possibleAngle);
        g2.translate(-pageWidth, -pageHeight);
        g2.setFont(font);
    }

    /**
     * Ignores null so that a render returning nothing keeps the previous image; otherwise it
     * stores the image and sizes the panel to the image plus the 20-pixel offset, e.g. 400x300
     * gives a 420x320 panel.
     */
    private void setPageImage(BufferedImage image) {
        if (image != null) {
            this.pageImage = image;
            int panelWidth = image.getWidth() + 20;
            int panelHeight = image.getHeight() + 20;
            Dimension dimension = new Dimension(panelWidth, panelHeight);
            this.pagePanel.setPreferredSize(dimension);
            this.pagePanel.repaint();
            // Revalidating the scroll pane makes it read the new preferred size, so the scroll
            // bars match the new image.
            this.scrollPane.revalidate();
        }
    }

    /**
     * Reset the navigator and set mode 0, then build the chart once and render it at the current
     * zoom; the chart type is decided only when the cached painter is first created.
     */
    public void zoomToFit() {
        int b = ChartBase.flag();
        if (this.pageSource != null) {
            try {
                this.navigator.reset();
                this.navigator.setMode(0);
                if (this.fitPainter == null) {
                    // With fewer than three values a HorizontalBarChart is created; the next test
                    // then replaces it with a RadarChart whenever there are three or more values
                    // or b is nonzero.
                    boolean smallDataSet = this.pageSource.getValues().size() < 3;
                    if (smallDataSet) {
                        this.fitPainter = new HorizontalBarChart(this.pageSource);
                    }
                    if (!smallDataSet || b != 0) {
                        this.fitPainter = new RadarChart(this.pageSource);
                    }
                }
                // currentPainter is switched before rendering, so if render throws, the panel
                // keeps the previous image while the zoom field already re-renders this chart.
                this.currentPainter = this.fitPainter;
                BufferedImage pageImage = this.fitPainter.render(this.zoom);
                setPageImage(pageImage);
            } catch (IllegalArgumentException e) {
                // invalid arguments are ignored
            } catch (Exception exception) {
                ErrorDialogs.reportError(strings[4], exception);
            }
        }
    }

    /**
     * Same sequence as zoomToFit, but it caches its own painter and uses a RadarPlot where
     * zoomToFit uses a RadarChart.
     */
    void zoomToWidth() {
        int b = ChartBase.flag();
        if (this.pageSource != null) {
            try {
                this.navigator.reset();
                this.navigator.setMode(0);
                if (this.widthPainter == null) {
                    boolean smallDataSet = this.pageSource.getValues().size() < 3;
                    if (smallDataSet) {
                        this.widthPainter = new HorizontalBarChart(this.pageSource);
                    }
                    if (!smallDataSet || b != 0) {
                        this.widthPainter = new RadarPlot(this.pageSource);
                    }
                }
                this.currentPainter = this.widthPainter;
                BufferedImage pageImage = this.widthPainter.render(this.zoom);
                setPageImage(pageImage);
            } catch (IllegalArgumentException e) {
                // invalid arguments are ignored
            } catch (Exception exception) {
                ErrorDialogs.reportError(strings[4], exception);
            }
        }
    }

    /**
     * Here the replacement test uses alternateFlag and checks c == 0, the opposite of the b != 0
     * test in the fit and width methods, before choosing RadialBarChart.
     */
    private void zoomToHeight() {
        int c = ChartBase.alternateFlag();
        if (this.pageSource != null) {
            try {
                this.navigator.reset();
                this.navigator.setMode(0);
                if (this.heightPainter == null) {
                    boolean smallDataSet = this.pageSource.getValues().size() < 3;
                    if (smallDataSet) {
                        this.heightPainter = new HorizontalBarChart(this.pageSource);
                    }
                    if (!smallDataSet || c == 0) {
                        this.heightPainter = new RadialBarChart(this.pageSource);
                    }
                }
                this.currentPainter = this.heightPainter;
                BufferedImage pageImage = this.heightPainter.render(this.zoom);
                setPageImage(pageImage);
            } catch (IllegalArgumentException e) {
                // invalid arguments are ignored
            } catch (Exception exception) {
                ErrorDialogs.reportError(strings[4], exception);
            }
        }
    }

    /**
     * Same reset, lazy creation and render steps as the others, always with a ProfileLineChart and
     * no choice based on the data size.
     */
    public void zoomToActual() {
        if (this.pageSource != null) {
            try {
                this.navigator.reset();
                this.navigator.setMode(0);
                if (this.fullPagePainter == null) {
                    this.fullPagePainter = new ProfileLineChart(this.pageSource);
                }
                this.currentPainter = this.fullPagePainter;
                BufferedImage pageImage = this.fullPagePainter.render(this.zoom);
                setPageImage(pageImage);
            } catch (IllegalArgumentException e) {
                // invalid arguments are ignored
            } catch (Exception exception) {
                ErrorDialogs.reportError(strings[4], exception);
            }
        }
    }

    private void zoomToFullPage() {
        if (this.pageSource != null) {
            try {
                this.navigator.reset();
                this.navigator.setMode(0);
                if (this.pageSizePainter == null) {
                    this.pageSizePainter = new LineChart(this.pageSource);
                }
                this.currentPainter = this.pageSizePainter;
                BufferedImage pageImage = this.pageSizePainter.render(this.zoom);
                setPageImage(pageImage);
            } catch (IllegalArgumentException e) {
                // invalid arguments are ignored
            } catch (Exception exception) {
                ErrorDialogs.reportError(strings[4], exception);
            }
        }
    }

    public void zoomToCustom() {
        if (this.pageSource != null) {
            try {
                this.navigator.reset();
                this.navigator.setMode(0);
                if (this.customPainter == null) {
                    this.customPainter = new PressureProfileChart(this.pageSource);
                }
                this.currentPainter = this.customPainter;
                BufferedImage pageImage = this.customPainter.render(this.zoom);
                setPageImage(pageImage);
            } catch (IllegalArgumentException e) {
                // invalid arguments are ignored
            } catch (Exception exception) {
                ErrorDialogs.reportError(strings[4], exception);
            }
        }
    }

    /**
     * Keeps a HorizontalBarChart in its own cache field, apart from the ones that fit, width and
     * height create for small data sets.
     */
    public void zoomToFitPage() {
        if (this.pageSource != null) {
            try {
                this.navigator.reset();
                this.navigator.setMode(0);
                if (this.fitPagePainter == null) {
                    this.fitPagePainter = new HorizontalBarChart(this.pageSource);
                }
                this.currentPainter = this.fitPagePainter;
                BufferedImage pageImage = this.fitPagePainter.render(this.zoom);
                setPageImage(pageImage);
            } catch (IllegalArgumentException e) {
                // invalid arguments are ignored
            } catch (Exception exception) {
                ErrorDialogs.reportError(strings[4], exception);
            }
        }
    }

    /**
     * Facing and thumbnails set navigator mode 1; every other zoomTo method sets mode 0.
     */
    private void zoomToFacing() {
        if (this.pageSource != null) {
            try {
                this.navigator.reset();
                this.navigator.setMode(1);
                if (this.facingPainter == null) {
                    this.facingPainter = new StackedBarChart(this.pageSource);
                }
                this.currentPainter = this.facingPainter;
                BufferedImage pageImage = this.facingPainter.render(this.zoom);
                setPageImage(pageImage);
            } catch (IllegalArgumentException e) {
                // invalid arguments are ignored
            } catch (Exception exception) {
                ErrorDialogs.reportError(strings[4], exception);
            }
        }
    }

    public void zoomToThumbnails() {
        if (this.pageSource != null) {
            try {
                this.navigator.reset();
                this.navigator.setMode(1);
                if (this.thumbnailPainter == null) {
                    this.thumbnailPainter = new StackedChart(this.pageSource);
                }
                this.currentPainter = this.thumbnailPainter;
                BufferedImage pageImage = this.thumbnailPainter.render(this.zoom);
                setPageImage(pageImage);
            } catch (IllegalArgumentException e) {
                // invalid arguments are ignored
            } catch (Exception exception) {
                ErrorDialogs.reportError(strings[4], exception);
            }
        }
    }

    private void zoomToDefault() {
        if (this.pageSource != null) {
            try {
                this.navigator.reset();
                this.navigator.setMode(0);
                if (this.defaultPainter == null) {
                    this.defaultPainter = new ComboChart(this.pageSource);
                }
                this.currentPainter = this.defaultPainter;
                BufferedImage pageImage = this.defaultPainter.render(this.zoom);
                setPageImage(pageImage);
            } catch (IllegalArgumentException e) {
                // invalid arguments are ignored
            } catch (Exception exception) {
                // Unlike the other zoomTo methods, failures here are reported with strings[3]
                // instead of strings[4].
                ErrorDialogs.reportError(strings[3], exception);
            }
        }
    }

    /**
     * Returns null when nothing is rendered and the page image itself when no overlay dialog is
     * visible. Otherwise it returns a new ARGB canvas holding both page and overlay: with a
     * 400x300 page and dialog bounds x=350, y=100, w=100, h=50, the overlay goes at (349, 99) and
     * the canvas is max(400, 451) by max(300, 151), that is 451x300.
     */
    private BufferedImage buildCompositeImage() {
        if (this.pageImage == null) {
            return null;
        }
        if (this.dialog != null) {
            if (this.dialog.isVisible()) {
                int pageWidth = this.pageImage.getWidth();
                int pageHeight = this.pageImage.getHeight();
                Rectangle bb = this.dialog.getBounds();
                // The dialog bounds, widened by one pixel on each side, are used directly as pixel
                // positions in the page image.
                int left = (int) (bb.getMinX() - 1.0d);
                int top = (int) (bb.getMinY() - 1.0d);
                int right = (int) (bb.getMaxX() + 1.0d);
                int bottom = (int) (bb.getMaxY() + 1.0d);
                // Type 2 is TYPE_INT_ARGB, so any area the page does not cover stays transparent.
                BufferedImage temp = new BufferedImage(Math.max(pageWidth, right), Math.max(pageHeight, bottom), 2);
                Graphics2D g2d = temp.createGraphics();
                g2d.drawImage(this.pageImage, 0, 0, null);
                g2d.drawImage(this.overlayImage, left, top, null);
                return temp;
            }
        }
        return this.pageImage;
    }

    public void showPrintDialog() throws PrinterException {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        PageFormat pageFormat = printJob.defaultPage();
        // pageDialog returns the format it was given if the user cancels, so printing still gets a
        // valid PageFormat.
        pageFormat = printJob.pageDialog(pageFormat);
        printJob.setPrintable(this, pageFormat);
        // Nothing is printed if the user cancels the print dialog.
        if (printJob.printDialog()) {
            printJob.print();
        }
    }

    /**
     * Produces only one page: index 0 draws the composite image and returns 0 (PAGE_EXISTS); every
     * other index, or having no image, returns 1 (NO_SUCH_PAGE), which ends the job.
     */
    @Override // java.awt.print.Printable
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        if (this.pageImage != null) {
            if (pageIndex <= 0) {
                int px = (int) Math.round(pf.getImageableX());
                int py = (int) Math.round(pf.getImageableY());
                // Moving to the imageable origin keeps the 20-pixel offset inside the printable
                // area; the image is not scaled to fit the paper.
                g.translate(px, py);
                BufferedImage image = buildCompositeImage();
                g.drawImage(image, 20, 20, null);
                return 0;
            }
        }
        return 1;
    }

    /**
     * Package-level static accessors give the action, listener and panel classes access to the
     * private state; the setters return the value they store.
     */
    static JDialog getDialog(CenterMarkRenderer preview) {
        return preview.dialog;
    }

    static void paintPageImage(CenterMarkRenderer preview, Graphics g) {
        preview.paintImage(g);
    }

    static void drawWatermark(CenterMarkRenderer preview, Graphics g, int x, int y) {
        preview.paintWatermark(g, x, y);
    }

    static BufferedImage getPageImage(CenterMarkRenderer preview) {
        return preview.pageImage;
    }

    static BufferedImage compositeImage(CenterMarkRenderer preview) {
        return preview.buildCompositeImage();
    }

    static Workspace getModel(CenterMarkRenderer preview) {
        return preview.model;
    }

    static JFrame getFrame(CenterMarkRenderer preview) {
        return preview.frame;
    }

    static DataRow getPageSource(CenterMarkRenderer preview) {
        return preview.pageSource;
    }

    static JDialog setDialog(CenterMarkRenderer preview, JDialog dialog) {
        preview.dialog = dialog;
        return dialog;
    }

    static BufferedImage setOverlayImage(CenterMarkRenderer preview, BufferedImage overlayImage) {
        preview.overlayImage = overlayImage;
        return overlayImage;
    }

    static double getZoom(CenterMarkRenderer preview) {
        return preview.zoom;
    }

    static BufferedImage getOverlayImage(CenterMarkRenderer preview) {
        return preview.overlayImage;
    }

    static void requestZoomToHeight(CenterMarkRenderer preview) {
        preview.zoomToHeight();
    }

    static void requestZoomToFullPage(CenterMarkRenderer preview) {
        preview.zoomToFullPage();
    }

    static void requestZoomToFacing(CenterMarkRenderer preview) {
        preview.zoomToFacing();
    }

    static void requestZoomToDefault(CenterMarkRenderer preview) {
        preview.zoomToDefault();
    }

    static JTextField getZoomField(CenterMarkRenderer preview) {
        return preview.zoomField;
    }

    /**
     * Only stores the value; the caller must render currentPainter and call updatePageImage to
     * show the new scale.
     */
    static double setZoom(CenterMarkRenderer preview, double zoom) {
        preview.zoom = zoom;
        return zoom;
    }

    static ChartBase getCurrentPainter(CenterMarkRenderer preview) {
        return preview.currentPainter;
    }

    static void updatePageImage(CenterMarkRenderer preview, BufferedImage image) {
        preview.setPageImage(image);
    }

    // Decodes the packed string table.
    static {
        // Each chunk of the packed string is decoded by XORing every char with key XOR a mask that
        // repeats every seven positions. The char after a chunk holds the next chunk's length, and
        // once the first packed string runs out a second one is decoded with its own key and
        // starting length.
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 6;
        int index = -1;
        int key = 76;
        boolean secondPart = false;
        while (true) {
            if (packed.isEmpty()) break;
            // index starts at -1, so this step moves to the first chunk at 0; later it skips the
            // length char that follows each chunk.
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 75;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            // Stops after the second packed string has been decoded, because secondPart is set
            // only when the first one runs out.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 3;
            index = -1;
            key = 17;
            secondPart = true;
        }
        strings = decoded;
        // Gap size for every toolbar separator added in the constructor.
        SEPARATOR_SIZE = new Dimension(15, 5);
    }
}
