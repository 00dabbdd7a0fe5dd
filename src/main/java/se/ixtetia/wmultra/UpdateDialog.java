package se.ixtetia.wmultra;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;

import se.ixtetia.wmultra.util.Settings;

/**
 * Shows what the newer versions change, with a button that downloads the latest stable version.
 */
public class UpdateDialog extends ChangedComponentsDialog
{
    private static final Logger LOGGER = Logger.getLogger("global");

    private final JButton itsDownloadButton = new JButton("Download");
    private String itsFile;

    public UpdateDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        setTitle("Update");
        // The file is named relative to the upgrade URL; the browser does the download.
        itsDownloadButton.addActionListener(evt -> {
            try
            {
                Desktop.getDesktop().browse(new URL(new URL(Settings.INSTANCE.getUpgradeUrl()), itsFile).toURI());
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.SEVERE, "UpdateDialog, download: {0}", ex);
            }
        });
        GridBagConstraints aGridBagConstraints = new GridBagConstraints();
        aGridBagConstraints.gridy = 1;
        getContentPane().add(itsDownloadButton, aGridBagConstraints);
        pack();
    }

    /**
     * @param theHtml  the text, in html
     * @param theLatestStableVersionFile  the file of the latest stable version, null when unknown
     */
    public void showDialog(String theHtml, String theLatestStableVersionFile)
    {
        itsFile = theLatestStableVersionFile;
        itsDownloadButton.setEnabled(itsFile != null);
        setMessage(theHtml.replace("<body>", "<body style=\"color:white\">"));
        setVisible(true);
    }
}
