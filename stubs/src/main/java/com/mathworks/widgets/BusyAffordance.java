// Stand-in for MATLAB's com.mathworks.widgets library: BusyAffordance is a spinning "busy"
// indicator that turns while started.
package com.mathworks.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.Timer;

import com.mathworks.util.ResolutionUtils;

public class BusyAffordance {
    public enum AffordanceSize {
        SIZE_16x16(16, false),
        SIZE_32x32(32, false),
        SIZE_32x32_SCALED(32, true);

        private final int fSize;
        private final boolean fScaled;

        AffordanceSize(int size, boolean scaled) {
            fSize = size;
            fScaled = scaled;
        }

        int getPixels() {
            return fScaled ? ResolutionUtils.scaleSize(fSize) : fSize;
        }
    }

    private static final int SPOKES = 12;
    private static final int FRAME_MILLIS = 80;

    private final Spinner fSpinner;
    private final Timer fTimer;
    private int fFrame = 0;

    public BusyAffordance() {
        this(AffordanceSize.SIZE_16x16);
    }

    public BusyAffordance(AffordanceSize size) {
        fSpinner = new Spinner(size.getPixels());
        fTimer = new Timer(FRAME_MILLIS, e -> {
            fFrame = (fFrame + 1) % SPOKES;
            fSpinner.repaint();
        });
    }

    public void start() {
        fTimer.start();
        fSpinner.repaint();
    }

    public void stop() {
        fTimer.stop();
        fSpinner.repaint();
    }

    public JComponent getComponent() {
        return fSpinner;
    }

    private class Spinner extends JComponent {
        Spinner(int size) {
            Dimension dimension = new Dimension(size, size);
            setPreferredSize(dimension);
            setMinimumSize(dimension);
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (isOpaque()) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            if (!fTimer.isRunning()) {
                return;
            }
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int size = Math.min(getWidth(), getHeight());
            g2.translate(getWidth() / 2.0, getHeight() / 2.0);
            g2.setStroke(new BasicStroke(Math.max(1.5f, size / 12f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            for (int i = 0; i < SPOKES; i++) {
                int age = (fFrame - i + SPOKES) % SPOKES;
                g2.setColor(new Color(80, 80, 80, 255 - age * 200 / SPOKES));
                double angle = 2 * Math.PI * i / SPOKES;
                double inner = size * 0.22;
                double outer = size * 0.45;
                g2.drawLine((int) Math.round(Math.cos(angle) * inner), (int) Math.round(Math.sin(angle) * inner),
                        (int) Math.round(Math.cos(angle) * outer), (int) Math.round(Math.sin(angle) * outer));
            }
            g2.dispose();
        }
    }
}
