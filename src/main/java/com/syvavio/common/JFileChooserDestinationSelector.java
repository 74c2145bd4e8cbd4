/*
 * Destination selector backed by one Swing save dialog: the setters preselect a file, keeping the
 * folder of any earlier selection, and getDestination shows the dialog over the parent and returns
 * the chosen absolute path, or null on cancel or error. The chooser persists, so the last choice
 * seeds the next dialog.
 */
package com.syvavio.common;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class JFileChooserDestinationSelector implements DestinationSelector {

	private final Component parent;
	private JFileChooser fc = new JFileChooser();

	public JFileChooserDestinationSelector(Component parent) {
		this.parent = parent;
	}
	
	@Override
	public void setDefaultPath(String value) {
		fc.setSelectedFile(new File(value));
	}

	@Override
	public void setDefaultName(String name) {
		File f = fc.getSelectedFile();
		if (f != null)
			fc.setSelectedFile(new File(f.getParentFile(), name));
		else
			fc.setSelectedFile(new File(name));
	}

	@Override
	public String getDestination() {
		fc.setAcceptAllFileFilterUsed(true);
		int returnVal = fc.showSaveDialog(parent);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File dst = fc.getSelectedFile();
			return dst.getAbsolutePath();
		}
		return null;
	}
}
