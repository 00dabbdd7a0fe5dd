package se.ixtetia.wmultra;

import java.awt.Frame;
import java.util.List;

/**
 * Lists the errors collected while the program started.
 */
public class StartupErrorDialog extends ChangedComponentsDialog
{
    public StartupErrorDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        setTitle("Startup errors");
    }

    /**
     * @param theErrors  the errors, one line each
     */
    public void setMessage(List theErrors)
    {
        StringBuilder aMessage = new StringBuilder("<html><body style=\"color:white\">");
        for (Object anError : theErrors)
        {
            aMessage.append(anError).append("<br>");
        }
        setMessage(aMessage.append("</body></html>").toString());
    }
}
