/*
 * Shows an image in an undecorated window that hides itself when the image is clicked.
 */
package fr.telrenex.spiraclock;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class SplashWindow extends JWindow implements MouseListener {

	private ImageIcon splash;
	private JLabel label;

	// ---------------------------------------------------------------------

	public SplashWindow(ImageIcon splash) {
		super();
		this.splash = splash;
		label = new JLabel(this.splash);
		label.setOpaque(false);
		label.addMouseListener(this);
		label.setToolTipText("Click to close");
		getContentPane().add(label);
	}

	// ---------------------------------------------------------------------

	public void setSize(Dimension d) {
		// Both setSize overloads also set the label's preferred size, so a later layout keeps the
		// image area matching the window.
		super.setSize(d);
		label.setPreferredSize(d);
	}
	
	public void setSize(int width, int height) {
		super.setSize(width, height);
		label.setPreferredSize(new Dimension(width, height));
	}

	/**
	 * Only hides the window, which setVisible(true) can show again.
	 */
	public void mouseClicked(MouseEvent e) {
		setVisible(false);
	}

	/**
	 * The other listener methods are empty because only clicks are handled.
	 */
	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

}
