/*
 * Shows a modal Swing login dialog that signs the user in to a unit, either directly by address or
 * through a Comprobo domain, and offers to save each successful login as a favourite. The
 * constructor builds the widgets, fills the localized captions and loads the stored favourites.
 * login() copies the fields into shared state and, on the Comprobo path, runs a chain of web
 * requests and a system chooser. It then starts LoginCallbackTask on its own thread, and the
 * result comes back through taskDone, which checks user access and version, records the favourite
 * and disposes the dialog. WMultraBase polling is off while the dialog is visible and is switched
 * back on when it is hidden, disposed or closed.
 */
package se.ixtetia.wmultra;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.ixtetia_views.DialogFinishedObserver;
import se.ixtetia.wmultra.customcomponents.BlackButton;
import se.ixtetia.wmultra.customcomponents.ImagePanel;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.GPColors;
import se.ixtetia.wmultra.util.IconLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;
import se.ixtetia.wmultra.util.Settings;

/**
 * Serves as the TaskCallback that LoginCallbackTask reports into. The favourites, the chosen login
 * type and the credentials from the last login() are fields shared between the Swing handlers and
 * taskDone, so login() must run before taskDone can use them.
 */
public class LoginDialog extends javax.swing.JDialog implements DialogFinishedObserver, LoginCallbackTask.TaskCallback
{
    /**
     * Logs through the shared "global" logger, so its messages appear alongside the rest of the
     * application's logging.
     */
    private static final Logger LOGGER = Logger.getLogger("global");
    
    
    /**
     * Backs the favourites combo box. Index 0 is always a placeholder, and after it come only the
     * favourites whose type index equals itsSelectedTypeIndex; setupComboBox rebuilds it.
     */
    private final DefaultComboBoxModel<LoginData> itsFavouriteModel = new DefaultComboBoxModel();
    /**
     * Holds the two localized login-type captions. Their order defines the type index: 0 for
     * direct login and 1 for Comprobo, which login, setupComboBox and setupFavouritesData compare
     * against.
     */
    private final DefaultComboBoxModel<String> itsLoginTypeModel = new DefaultComboBoxModel();
    
    /**
     * Every stored favourite of both types, as FileLoader loads it; removeFavourite writes it back
     * and FavouriteDialog receives this same list object.
     */
    private List<LoginData> itsFavourites;
    private final Frame itsParentFrame;
    /**
     * The favourite picked in the combo box, or null when the placeholder is selected; the Remove
     * button acts on it.
     */
    private LoginData itsSelectedLoginData;
    /**
     * Combo index of the last favourite selection, where 0 is the placeholder.
     */
    private int itsSelectedIndex = 0;
    /**
     * 0 for direct login, 1 for Comprobo, set by the login-type combo box handler.
     */
    private int itsSelectedTypeIndex = 0;
    /**
     * Localized prompt used for the placeholder entry; setTexts must fill it before setupComboBox
     * builds the list, which is why init calls them in that order.
     */
    private String itsChooseLabel = "";
    /**
     * Set by setLoginData; when true, showDialog does not open the dialog.
     */
    private boolean isLoggedin = false;
    
    /**
     * Task and thread of the running login; both stay null until login() reaches its last step,
     * and the Cancel button, disabled until then, interrupts the thread.
     */
    LoginCallbackTask itsLoginCallbackTask;
    Thread itsLoginTask;

    /**
     * The typed credentials, kept even after login() blanks itsUsername and itsPassword on the
     * Comprobo path, so that taskDone can still store them in a favourite.
     */
    String itsComproboUser;
    String itsComproboPassword;
    
    /**
     * Values passed to LoginCallbackTask and to setupFavouritesData; on the Comprobo path itsUrl
     * is the address WMultraBase holds right after loginToComprobo.
     */
    String itsUsername;
    String itsPassword;
    String itsDomain;
    String itsUrl; 
    
    

    /**
     * The true flag makes the dialog modal, so setVisible(true) blocks the caller until the dialog
     * is hidden or disposed. initComponents must run before init, because init styles, hides and
     * fills components that initComponents creates.
     */
    public LoginDialog(Frame parent)
    {
        super(parent, true);
        this.itsParentFrame = parent;
        this.setIconImage(IconLoader.loadBufferedImage("UltraBase.png"));
               
        initComponents();
        
        this.init();
    }
    
    public void setLoginData(String theUsername, String theSerialNumber, String theIP)
    {
        LOGGER.log(Level.INFO,  "LoginDialog.setLoginData: Username:{0} SerialNumber:{1} IP:{2}", new Object[]{theUsername, theSerialNumber, theIP});
        userNameField.setText(theUsername);
        itsIPTextField.setText(theIP);
        // Reset before the search, so a call that finds no match leaves showDialog free to open
        // the dialog.
        isLoggedin = false;
        // Normalized once before the loop; a null IP gives a null target, and the null check in
        // the condition then rules out every favourite.
        String aRequestedUrl = theIP != null ? this.checkIp(theIP) : null;
        for(LoginData aLD : itsFavourites)
        {
            if(aLD.getSeriesNumber()!=null && aLD.getSeriesNumber().equals(theSerialNumber) && aLD.getUserName().equals(theUsername) && !aLD.getPassword().equals("")
                && aRequestedUrl != null && aLD.getUrl() != null && this.checkIp(aLD.getUrl()).equalsIgnoreCase(aRequestedUrl))
            {
                LOGGER.log(Level.INFO,  "Logging in via web page");
                
                // Ticking save-password matches the stored favourite, so setupFavouritesData keeps
                // the password instead of blanking it and the favourite compares as unchanged.
                itsSavePasswordCheckBox.setSelected(true);
                userNameField.setText(aLD.getUserName());
                passwordField.setText(aLD.getPassword());
                // login reads the text fields, so they must be filled first; the first match ends
                // the search.
                this.isLoggedin = this.login();
                break;
            }
        }
    }
    
    /**
     * Centres the dialog on screen and, because it is modal, blocks until it is closed, unless
     * setLoginData has flagged an automatic login.
     */
    public void showDialog()
    {
        if(!this.isLoggedin)
        {
            this.setLocationRelativeTo(null);
            this.setVisible(true);
        }
    }
    
    @Override
    public void setVisible(boolean isVisible)
    {
        // Polling stops while the dialog is on screen and resumes when it is hidden, so nothing
        // polls a unit while the user is still choosing one.
        WMultraBase.setPollingEnabled(!isVisible);
        super.setVisible(isVisible);
    }
    
    @Override
    public void dispose()
    {
        // Resumes polling as well, because taskDone closes the dialog through dispose after a
        // successful login, not through setVisible.
        WMultraBase.setPollingEnabled(true);
        super.dispose();
    }
    
    /**
     * Reads the favourites from disk and rebuilds the combo box for the current login type;
     * itsChooseLabel must already be set.
     */
    private void loadFavourites()
    {
        this.itsFavourites = FileLoader.INSTANCE.loadLoginData();
        setupComboBox();
    }
  
    /**
     * Runs after initComponents. It recolours the divider, hides the domain inputs because the
     * starting type is direct login, then sets the texts, then loads the favourites, so that the
     * placeholder takes the localized prompt.
     */
    private void init()
    {
        // Closing the window re-enables polling and exits the application
        this.itsBorderPanel.setBackground(GPColors.Colors.ACCENT_COLOR.getColor());
        // The domain inputs belong only to the Comprobo type; the login-type handler shows them
        // again for index 1.
        this.itsDomainLabel.setVisible(false);
        this.itsDomainTextField.setVisible(false);
        this.setTexts();
        this.loadFavourites();
        // Because the listener calls System.exit, closing the dialog through its title bar ends
        // the whole application, not only the dialog.
        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                WMultraBase.setPollingEnabled(true);
                System.exit(0);
            }
        });
    }
    
    /**
     * Fills every caption from the resource bundle of the current language and rebuilds the
     * login-type list in the fixed order that makes index 0 direct and index 1 Comprobo; the flag
     * buttons call it again after a language switch.
     */
    private void setTexts()
    {
        // The header reads the bundle title followed by " v." and the version string, so a version
        // of "3.1" shows as the title plus " v.3.1".
        this.itsHeader.setText(WMultraBase.getResourceBundleString("STARTING_GP_TITLE") + " v." + Settings.INSTANCE.getStringVersion());
        this.itsLoginTypeLabel.setText(WMultraBase.getResourceBundleString("TYPE_OF_LOGIN"));
        this.itsFavouriteLabel.setText(WMultraBase.getResourceBundleString("FAVOURITE"));
        this.itsRemoveButton.setText(WMultraBase.getResourceBundleString("REMOVE"));
        this.itsDomainLabel.setText(WMultraBase.getResourceBundleString("DOMAIN"));
        this.itsUserNameLabel.setText(WMultraBase.getResourceBundleString("USERNAME"));
        this.itsPasswordLabel.setText(WMultraBase.getResourceBundleString("PASSWORD"));
        this.itsIpLabel.setText(WMultraBase.getResourceBundleString("IP_ADDRESS"));
        this.itsCancelButton.setText(WMultraBase.getResourceBundleString("CANCEL"));
        this.itsLoginButton.setText(WMultraBase.getResourceBundleString("LOGIN"));
        // Kept for setupComboBox, which builds the placeholder entry from it.
        itsChooseLabel =  WMultraBase.getResourceBundleString("CHOOSE_FAVOURITE");
        // Clearing the model drops its selection, and DefaultComboBoxModel then selects the first
        // element added, so each rebuild leaves direct login selected in the model.
        this.itsLoginTypeModel.removeAllElements();
        this.itsLoginTypeModel.addElement(WMultraBase.getResourceBundleString("DIRECT_LOGIN"));
        this.itsLoginTypeModel.addElement(WMultraBase.getResourceBundleString("LOGIN_VIA_COMPROBO"));
        this.itsSavePasswordCheckBox.setText(WMultraBase.getResourceBundleString("ALSO_SAVE_PASSWORD"));
        // Installed after it is filled; on the first call the combo box switches from its empty
        // default model to this one.
        this.itsLoginTypeComboBox.setModel(this.itsLoginTypeModel);
    }
    
    /**
     * Removes the first favourite equal to the selection, as LoginData.equals decides, then
     * rebuilds the list and saves the remaining favourites at once. With the placeholder selected
     * the argument is null and nothing happens.
     */
    private void removeFavourite(LoginData theSelectedLoginData)
    {
        if(theSelectedLoginData != null)
        {
            itsFavourites.remove(theSelectedLoginData);
            this.setupComboBox();
            FileLoader.INSTANCE.saveLoginData(itsFavourites);
        }
    }
    
    /**
     * Rebuilds the favourites model from scratch. Example: with favourites of types 0, 1 and 0 and
     * direct login selected, the list holds the placeholder and the two type-0 entries, so index 1
     * is the first type-0 favourite.
     */
    private void setupComboBox()
    {        
        this.itsFavouriteModel.removeAllElements();
        // The placeholder carries the localized choose prompt; the favourite handler treats index
        // 0 as nothing chosen by testing for an index above 0.
        this.itsFavouriteModel.addElement(new LoginData(0, "", this.itsChooseLabel, "", "", "", "", ""));
        for(LoginData aLD : this.itsFavourites)
        {
            if(this.itsSelectedTypeIndex == aLD.getSelectedTypeIndex())
            {
                this.itsFavouriteModel.addElement(aLD);
            }
        }
        // Sets the same model object that initComponents already installed.
        this.itsFavouriteComboBox.setModel(this.itsFavouriteModel);
    }
    
    /**
     * Starts a login from the current field values. Direct login goes straight to
     * LoginCallbackTask with the typed user and password. Comprobo login first authenticates with
     * the domain, lists the systems, lets the user pick one and resolves its address, then runs
     * the task with blank credentials. Every branch returns false; failures are shown in
     * loginStatus, and success arrives later through taskDone.
     */
    private boolean login()
    {
        itsDomain = itsDomainTextField.getText();
        // Both pairs get the typed values; on the Comprobo path itsUsername and itsPassword are
        // blanked later, while the Comprobo copies keep what was typed.
        itsUsername = itsComproboUser =  userNameField.getText();
        itsPassword = itsComproboPassword =  new String(passwordField.getPassword());
        itsUrl = this.checkIp(itsIPTextField.getText());  
                        
        // Published to WMultraBase before any request; the Comprobo branch later reads the address
        // back from WMultraBase rather than from itsUrl.
        WMultraBase.setIP(itsUrl);    
        WMultraBase.setDisplayIP(itsUrl);
        
        // Resets the status strip to a blank line with white text on black, so an earlier red
        // failure message does not linger during this attempt.
        loginStatus.setText(" ");
        loginStatus.setBackground(new java.awt.Color(0,0,0));
        loginStatus.setForeground(new java.awt.Color(255,255,255));
        LOGGER.log(Level.INFO,  "login {0} {1}", new Object[]{itsUsername, WMultraBase.getLanguageCode()});
              
        // Type index 1 is the Comprobo entry, the second one setTexts adds.
        if(itsSelectedTypeIndex == 1)
        {
            // Stops at once when Comprobo rejects the domain, user and password; nothing else is
            // requested.
            if(!ParameterBankIO.INSTANCE.loginToComprobo(itsDomain, itsComproboUser, itsComproboPassword))
            {
                LOGGER.log(Level.WARNING,  "login failed for: Username:{0} Url:{1}", new Object[]{itsUsername, itsUrl});
                return loginFailed(WMultraBase.getResourceBundleString("LOGIN_FAILED"));
            }
            // Read again after the Comprobo login, so the systems list is requested from whatever
            // address WMultraBase holds now.
            itsUrl = WMultraBase.getIP();
            // Asks for the systems list, filtered to a fixed set of models and with login info
            // included; the query string is passed as written.
            String aResult = ParameterBankIO.INSTANCE.getDataFromComprobo(itsUrl + "/ws/systems-list?", "model=EW-1&model=EW-3&model=IMSE%20UltraBase20&model=IMSE%20UltraBase30&extra=login-info");
            JSONArray anAppArray = JSONObjectParser.INSTANCE.parseJSONStringToArray(aResult);
            // The chooser gets the parsed systems array, and its result is appended to the address
            // as a path; an empty result means nothing was chosen.
            ComproboListDialog aDialog = new ComproboListDialog(itsParentFrame, true, anAppArray);
            aDialog.setLocationRelativeTo(null);
            String result = aDialog.showDialog();
            if(result.equals(""))
            {
                LOGGER.log(Level.WARNING,  "login failed for: Username:{0} Url:{1}", new Object[]{itsUsername, itsUrl});
                return loginFailed(WMultraBase.getResourceBundleString("LOGIN_FAILED"));
            }
            String path = WMultraBase.getIP() + "/" + result;
            
            // The first request returns another address, which is requested in turn. That second
            // reply is kept in itsComproboDataResult and shown by setupFavouritesData if system
            // data cannot be read later.
            String aRes = ParameterBankIO.INSTANCE.getDataFromComprobo(path , "");
            itsComproboDataResult = ParameterBankIO.INSTANCE.getDataFromComprobo(aRes , "");            
            // A '?' anywhere after the first character shortens the reply before it is compared
            // with "denied" and stored as the address; a reply with '?' only at its start is kept
            // whole.
            if(aRes.indexOf('?') > 0)
            {
                aRes = aRes.substring(0, aRes.indexOf('?')-1);
            }
            // The literal reply "denied" ends the attempt with the generic failure text.
            if(aRes.equals("denied"))
            {
                LOGGER.log(Level.WARNING,  "login denied for: Username:{0} Url:{1}", new Object[]{itsUsername, itsUrl});
                return loginFailed(WMultraBase.getResourceBundleString("LOGIN_FAILED"));
            }
            // The resolved reply becomes the unit address from here on.
            WMultraBase.setIP(aRes);
            // The task then receives empty credentials; the typed ones survive only in the
            // Comprobo fields.
            itsPassword = "";
            itsUsername = "";
        }
        
        // The task reports back through taskDone on this dialog; the language code is read at the
        // moment the task is created.
        itsLoginCallbackTask = new LoginCallbackTask(itsUsername, itsPassword, WMultraBase.getLanguageCode(), this);
        itsLoginTask = new Thread(itsLoginCallbackTask);

        // Login is disabled and Cancel enabled while the task runs; taskDone or the Cancel handler
        // swaps them back.
        this.itsLoginButton.setEnabled(false);
        this.itsCancelButton.setEnabled(true);
        itsLoginTask.start();
        // The real outcome goes to taskDone, so callers always get false here.
        return false;
    }
    
    /**
     * Receives the task's result. The buttons are reset first in every case, and the result of an
     * interrupted task is then ignored. On success it reads the user access level and checks
     * version compatibility unless that level is VIEW. It then offers to store the login as a
     * favourite and disposes the dialog. On failure it shows the task's error text, or the generic
     * text when that one is empty.
     */
    @Override
    public void taskDone(boolean isLoggedIn)
    {
        this.itsLoginButton.setEnabled(true);
        this.itsCancelButton.setEnabled(false);
        
        if(!this.itsLoginCallbackTask.isInterrupted())
        {
            if(isLoggedIn)
            {
                //Kontrollera UserAccess
                WMultraBase.itsUserAccess = ParameterBankIO.INSTANCE.getUserAccess();
                // View-only users skip the version check, so they can log in to a unit whose
                // software does not match this program.
                if(WMultraBase.itsUserAccess != WMultraBase.UserAccessType.VIEW)
                {        
                    //Kontrollera version
                    if(!this.isVersionCorrect())
                    {
                        // Returning here keeps the dialog open with Login enabled again; when the
                        // unit reported its release, isVersionCorrect has already shown the
                        // reason.
                        return ;
                    }
                }
                // Comprobo logins store the typed Comprobo credentials, since itsUsername and
                // itsPassword were blanked before the task started.
                if(itsSelectedTypeIndex == 1)
                {
                    setupFavouritesData(itsDomain, itsComproboUser, itsComproboPassword, itsUrl);
                }
                else
                {
                    setupFavouritesData(itsDomain, itsUsername, itsPassword, itsUrl);
                }
                // dispose also turns polling back on, through this class's override.
                this.dispose();
            }
            else
            {
                String aErrMsg = itsLoginCallbackTask.getErrorMessage();
                // An empty task message falls back to the localized generic failure text.
                if(aErrMsg.equals(""))
                {
                    loginFailed(WMultraBase.getResourceBundleString("LOGIN_FAILED"));
                }
                else
                {
                    loginFailed(aErrMsg);
                }
            }
        }
    }
    
    /**
     * Asks the unit for its system data and uses Settings to compare its SWRelease with this
     * program's integer version. It returns true only when the two are compatible. If they are
     * not, it builds the localized message and shows a warning dialog; if no system data comes
     * back, it returns false without any message.
     */
    private boolean isVersionCorrect()
    {
        JSONObject aSystemData =  ParameterBankIO.INSTANCE.getSystemData();
        if(aSystemData != null)
        {
            String aSWRelease = (String) aSystemData.get("SWRelease");
            if(Settings.INSTANCE.isVersionsCompatible(aSWRelease, Settings.INSTANCE.getIntegerVersion()))
            {
                return true;
            }
            else
            {
                String anErrorMsg =  WMultraBase.getResourceBundleString("WRONG_VERSION_MESSAGE");
                // Placeholders are replaced as plain text: {0} with the unit release, {1} with
                // this program's version and {2} with the latest compatible version. For instance,
                // "Unit {0}, program {1}, use {2}" with release "5", version "4" and latest 3
                // becomes "Unit 5, program 4, use 3".
                anErrorMsg = anErrorMsg.replace("{0}", aSWRelease);
                anErrorMsg = anErrorMsg.replace("{1}", Settings.INSTANCE.getStringVersion() + "");
                int aLatestCompatibleVersion = Settings.INSTANCE.getLatestCompatile(aSWRelease);
                // A value of zero or below means no compatible version was found, and {2} then
                // stays in the message as written.
                if(aLatestCompatibleVersion > 0)
                {
                    anErrorMsg = anErrorMsg.replace("{2}", aLatestCompatibleVersion + "");
                }
                JOptionPane.showMessageDialog(WMultraBase.itsFrame, 
                                            anErrorMsg,
                                            WMultraBase.getResourceBundleString("WRONG_VERSION"),
                                            JOptionPane.WARNING_MESSAGE);
            }
        }
        return false;
    }
     
    /**
     * Shows the text with a leading space, white on red, in the opaque status strip, and returns
     * false so that callers can return its result directly.
     */
    private boolean loginFailed(String theText)
    {
        loginStatus.setText(" " + theText);
        loginStatus.setBackground(new java.awt.Color(255,0,0));
        loginStatus.setForeground(new java.awt.Color(255,255,255));
        return false;
    }
    
    /**
     * Builds a LoginData for the login that just succeeded and opens FavouriteDialog when that
     * entry is new or differs from the stored one. The unit's system data supplies the serial
     * number, module name and module address, and the serial number is also stored in Settings.
     * Direct entries record the unit details and no domain; Comprobo entries record the domain and
     * leave the unit fields empty or null.
     */
    private void setupFavouritesData(String theDomain, String theUsername, String thePassword, String theUrl)
    {
        JSONObject aSystemData  = ParameterBankIO.INSTANCE.getSystemData();
        if(aSystemData != null)
        {
            String aSerialNumber = (String)aSystemData.get("SerialNumber");
            Settings.INSTANCE.setSerialNumber(aSerialNumber);
            String aModuleName = (String)aSystemData.get("ModuleName");   
            String aModuleAddress = (String)aSystemData.get("ModuleAddress");

            // With save-password unticked, the favourite is stored with an empty password;
            // setLoginData then skips it, and picking it later leaves the checkbox unticked.
            if(!itsSavePasswordCheckBox.isSelected())
            {
                thePassword = "";
            }

            LoginData aLD;
            if(itsSelectedTypeIndex == 1)
            {
                aLD = new LoginData(itsSelectedTypeIndex,
                        null,
                        "", 
                        "",
                        theDomain,
                        theUsername,
                        thePassword,
                        theUrl);
            }
            else
            {
                aLD = new LoginData(itsSelectedTypeIndex,
                        aSerialNumber,
                        aModuleName, 
                        aModuleAddress,
                        "",
                        theUsername,
                        thePassword,
                        theUrl);
            }
            FavouriteDialog.Type aType = FavouriteDialog.Type.NEW;
            // Does the login data already exist
            LoginData aFoundLoginData = null;
            // The loop scans the whole list, so when several entries are equal by
            // LoginData.equals, the last one is the one compared.
            for(LoginData aLoginData : this.itsFavourites)
            {        
                if(aLoginData.equals(aLD))
                {
                    aFoundLoginData = aLoginData;
                }
            }
            // Check if updates are made to an old data.
            if( aFoundLoginData != null)
            {
                // An equal entry whose details differ, as hasChanged decides, opens the dialog in
                // UPDATE mode; an unchanged entry opens nothing.
                if( aFoundLoginData.hasChanged(aLD) ) 
                {
                    aType = FavouriteDialog.Type.UPDATE;
                }
            } 

            if( aFoundLoginData == null  ||
                aType == FavouriteDialog.Type.UPDATE )
            {
                // FavouriteDialog gets the live favourites list itself, not a copy, together with
                // the new entry.
                FavouriteDialog aFavouriteDialog = new FavouriteDialog(aType,itsParentFrame, itsFavourites, aLD);
                aFavouriteDialog.setLocationRelativeTo(null);
                aFavouriteDialog.setVisible(true);
            }
        }
        else
        {
            // Without system data, the status strip shows itsComproboDataResult, which login fills
            // only on its Comprobo path and which is otherwise empty.
            loginFailed(itsComproboDataResult);
        }
    }
      
    private String checkIp(String theUrl)
    {
        theUrl = theUrl.replace("https://","");
        if(!theUrl.contains("https://") && 
            !theUrl.contains("http://"))
        {
            return "https://" + theUrl;
        }
        return theUrl;
    }
    
    @Override
    public void dialogFinished(se.ixtetia.wmultra.nodes.TreeObjectNode theNode, String theAction, String theResult)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        flagsButtonGroup = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        itsHeader = new javax.swing.JLabel();
        itsBorderPanel = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        itsFlagsPanel = new ImagePanel(IconLoader.loadBufferedImage("backgrounds/header.png"));
        swedish = new javax.swing.JRadioButton();
        english = new javax.swing.JRadioButton();
        itsLoginTypeLabel = new javax.swing.JLabel();
        itsLoginTypeComboBox = new javax.swing.JComboBox<>();
        itsFavouriteLabel = new javax.swing.JLabel();
        itsFavouriteComboBox = new javax.swing.JComboBox<>();
        itsRemoveButton = new BlackButton();
        jPanel2 = new javax.swing.JPanel();
        aDummyLabel1 = new javax.swing.JLabel();
        itsDomainLabel = new javax.swing.JLabel();
        itsDomainTextField = new javax.swing.JTextField();
        itsUserNameLabel = new javax.swing.JLabel();
        userNameField = new javax.swing.JTextField();
        itsPasswordLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();
        itsIpLabel = new javax.swing.JLabel();
        itsIPTextField = new javax.swing.JTextField();
        aDummyLabel2 = new javax.swing.JLabel();
        itsSavePasswordCheckBox = new javax.swing.JCheckBox();
        jPanel5 = new ImagePanel(IconLoader.loadBufferedImage("backgrounds/dialog_mdl_glare.png"));
        itsButtonPanel = new javax.swing.JPanel();
        loginStatus = new javax.swing.JLabel();
        itsCancelButton = new BlackButton();
        itsLoginButton = new BlackButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Login");
        setBackground(new java.awt.Color(25, 25, 25));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jPanel1.setBackground(new java.awt.Color(25, 25, 25));
        jPanel1.setMaximumSize(new java.awt.Dimension(2147483647, 440));
        jPanel1.setMinimumSize(new java.awt.Dimension(500, 440));
        jPanel1.setPreferredSize(new java.awt.Dimension(500, 440));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jPanel4.setBackground(new java.awt.Color(0, 0, 0));
        jPanel4.setMinimumSize(new java.awt.Dimension(81, 43));
        jPanel4.setPreferredSize(new java.awt.Dimension(81, 43));
        jPanel4.setLayout(new java.awt.GridBagLayout());

        itsHeader.setFont(new java.awt.Font("Arial", 0, 18)); // NOI18N
        itsHeader.setForeground(new java.awt.Color(255, 255, 255));
        // A default caption only; setTexts replaces it with the localized title and version.
        itsHeader.setText("Grafisk programmering");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        jPanel4.add(itsHeader, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel1.add(jPanel4, gridBagConstraints);

        // Green here, but init recolours it to the accent colour; its 1-pixel height makes it a
        // divider line.
        itsBorderPanel.setBackground(new java.awt.Color(0, 204, 0));
        itsBorderPanel.setMaximumSize(new java.awt.Dimension(32767, 1));
        itsBorderPanel.setMinimumSize(new java.awt.Dimension(10, 1));
        itsBorderPanel.setPreferredSize(new java.awt.Dimension(100, 1));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel1.add(itsBorderPanel, gridBagConstraints);

        jPanel3.setBackground(new java.awt.Color(25, 25, 25));
        jPanel3.setLayout(new java.awt.GridBagLayout());

        itsFlagsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 34));
        itsFlagsPanel.setMinimumSize(new java.awt.Dimension(52, 34));
        itsFlagsPanel.setPreferredSize(new java.awt.Dimension(52, 34));
        itsFlagsPanel.setLayout(new java.awt.GridBagLayout());

        swedish.setBackground(new java.awt.Color(0, 0, 0));
        flagsButtonGroup.add(swedish);
        // Swedish is the flag selected at start; selecting it in code does not fire its action
        // handler, so the language code itself is set elsewhere.
        swedish.setSelected(true);
        swedish.setBorder(null);
        swedish.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/flags/sv.png"))); // NOI18N
        swedish.setMargin(new java.awt.Insets(0, 0, 0, 0));
        swedish.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/images/flags/sv_sel.png"))); // NOI18N
        swedish.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                swedishActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        itsFlagsPanel.add(swedish, gridBagConstraints);

        english.setBackground(new java.awt.Color(0, 0, 0));
        flagsButtonGroup.add(english);
        english.setBorder(null);
        english.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/flags/en.png"))); // NOI18N
        english.setMargin(new java.awt.Insets(0, 0, 0, 0));
        english.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/images/flags/en_sel.png"))); // NOI18N
        english.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                englishActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        itsFlagsPanel.add(english, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        jPanel3.add(itsFlagsPanel, gridBagConstraints);

        itsLoginTypeLabel.setForeground(new java.awt.Color(255, 255, 255));
        itsLoginTypeLabel.setText("Typ av inloggning");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 0);
        jPanel3.add(itsLoginTypeLabel, gridBagConstraints);

        itsLoginTypeComboBox.setBackground(new java.awt.Color(0, 0, 0));
        itsLoginTypeComboBox.setForeground(new java.awt.Color(255, 255, 255));
        itsLoginTypeComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itsLoginTypeComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
        jPanel3.add(itsLoginTypeComboBox, gridBagConstraints);

        itsFavouriteLabel.setForeground(new java.awt.Color(255, 255, 255));
        itsFavouriteLabel.setText("Favourites");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 0);
        jPanel3.add(itsFavouriteLabel, gridBagConstraints);

        itsFavouriteComboBox.setBackground(new java.awt.Color(0, 0, 0));
        itsFavouriteComboBox.setForeground(new java.awt.Color(255, 255, 255));
        // Installs the favourites model when the combo box is created, before any favourites are
        // loaded into it.
        itsFavouriteComboBox.setModel(itsFavouriteModel);
        itsFavouriteComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itsFavouriteComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        jPanel3.add(itsFavouriteComboBox, gridBagConstraints);

        itsRemoveButton.setBackground(new java.awt.Color(0, 0, 0));
        itsRemoveButton.setForeground(new java.awt.Color(255, 255, 255));
        itsRemoveButton.setText("Remove");
        itsRemoveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itsRemoveButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        jPanel3.add(itsRemoveButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        jPanel1.add(jPanel3, gridBagConstraints);

        jPanel2.setBackground(new java.awt.Color(25, 25, 25));
        jPanel2.setMaximumSize(new java.awt.Dimension(200, 2147483647));
        jPanel2.setMinimumSize(new java.awt.Dimension(150, 142));
        jPanel2.setPreferredSize(new java.awt.Dimension(150, 142));
        jPanel2.setLayout(new java.awt.GridBagLayout());

        aDummyLabel1.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.7;
        jPanel2.add(aDummyLabel1, gridBagConstraints);

        itsDomainLabel.setForeground(new java.awt.Color(255, 255, 255));
        itsDomainLabel.setText("Domain");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        jPanel2.add(itsDomainLabel, gridBagConstraints);

        itsDomainTextField.setBackground(new java.awt.Color(255, 255, 255));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        jPanel2.add(itsDomainTextField, gridBagConstraints);

        itsUserNameLabel.setBackground(new java.awt.Color(46, 46, 46));
        itsUserNameLabel.setForeground(new java.awt.Color(255, 255, 255));
        itsUserNameLabel.setText("Username");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        jPanel2.add(itsUserNameLabel, gridBagConstraints);

        userNameField.setBackground(new java.awt.Color(255, 255, 255));
        userNameField.setForeground(new java.awt.Color(51, 51, 51));
        // Pressing Enter in the user name, password or IP field starts a login, just like the
        // Login button.
        userNameField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                userNameFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        jPanel2.add(userNameField, gridBagConstraints);

        itsPasswordLabel.setBackground(new java.awt.Color(46, 46, 46));
        itsPasswordLabel.setForeground(new java.awt.Color(255, 255, 255));
        itsPasswordLabel.setText("Password");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        jPanel2.add(itsPasswordLabel, gridBagConstraints);

        passwordField.setBackground(new java.awt.Color(255, 255, 255));
        passwordField.setForeground(new java.awt.Color(51, 51, 51));
        passwordField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                passwordFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        jPanel2.add(passwordField, gridBagConstraints);

        itsIpLabel.setForeground(new java.awt.Color(255, 255, 255));
        itsIpLabel.setText("IP");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel2.add(itsIpLabel, gridBagConstraints);

        itsIPTextField.setBackground(new java.awt.Color(255, 255, 255));
        itsIPTextField.setForeground(new java.awt.Color(51, 51, 51));
        itsIPTextField.setToolTipText("");
        itsIPTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itsIPTextFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        jPanel2.add(itsIPTextField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        jPanel2.add(aDummyLabel2, gridBagConstraints);

        itsSavePasswordCheckBox.setBackground(new java.awt.Color(25, 25, 25));
        itsSavePasswordCheckBox.setForeground(new java.awt.Color(255, 255, 255));
        itsSavePasswordCheckBox.setText("jCheckBox1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 0);
        jPanel2.add(itsSavePasswordCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        jPanel1.add(jPanel2, gridBagConstraints);

        jPanel5.setMinimumSize(new java.awt.Dimension(10, 1));
        jPanel5.setPreferredSize(new java.awt.Dimension(100, 1));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel1.add(jPanel5, gridBagConstraints);

        itsButtonPanel.setBackground(new java.awt.Color(0, 0, 0));
        itsButtonPanel.setMinimumSize(new java.awt.Dimension(81, 43));
        itsButtonPanel.setPreferredSize(new java.awt.Dimension(81, 43));
        itsButtonPanel.setLayout(new java.awt.GridBagLayout());

        loginStatus.setBackground(new java.awt.Color(0, 0, 0));
        loginStatus.setText("  ");
        // Opaque, so the black and red backgrounds set by login and loginFailed are painted; a
        // non-opaque label would show the panel behind it.
        loginStatus.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        itsButtonPanel.add(loginStatus, gridBagConstraints);

        itsCancelButton.setBackground(new java.awt.Color(0, 0, 0));
        itsCancelButton.setText("Avbryt");
        // Cancel starts disabled, so its handler cannot run before login has created itsLoginTask.
        itsCancelButton.setEnabled(false);
        itsCancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itsCancelButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        itsButtonPanel.add(itsCancelButton, gridBagConstraints);

        itsLoginButton.setBackground(new java.awt.Color(0, 0, 0));
        itsLoginButton.setForeground(new java.awt.Color(255, 255, 255));
        itsLoginButton.setText("Logga in");
        itsLoginButton.setMaximumSize(new java.awt.Dimension(90, 25));
        itsLoginButton.setMinimumSize(new java.awt.Dimension(90, 25));
        itsLoginButton.setPreferredSize(new java.awt.Dimension(90, 25));
        itsLoginButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itsLoginButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 10);
        itsButtonPanel.add(itsLoginButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(itsButtonPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Switching the flag sets the language code and runs setTexts again, which also rebuilds the
     * login-type list.
     */
    private void swedishActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_swedishActionPerformed
    {//GEN-HEADEREND:event_swedishActionPerformed
        WMultraBase.setLanguageCode("sv");
        this.setTexts();       
    }//GEN-LAST:event_swedishActionPerformed

    private void englishActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_englishActionPerformed
    {//GEN-HEADEREND:event_englishActionPerformed
        WMultraBase.setLanguageCode("en");
        this.setTexts();  
    }//GEN-LAST:event_englishActionPerformed

    private void userNameFieldActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_userNameFieldActionPerformed
    {//GEN-HEADEREND:event_userNameFieldActionPerformed
        // Delegates to the Login button handler, so Enter and a click take the same path.
        itsLoginButtonActionPerformed(evt);
    }//GEN-LAST:event_userNameFieldActionPerformed

    private void itsLoginButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_itsLoginButtonActionPerformed
    {//GEN-HEADEREND:event_itsLoginButtonActionPerformed
        this.login();
    }//GEN-LAST:event_itsLoginButtonActionPerformed

    private void passwordFieldActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_passwordFieldActionPerformed
    {//GEN-HEADEREND:event_passwordFieldActionPerformed
        itsLoginButtonActionPerformed(evt);
    }//GEN-LAST:event_passwordFieldActionPerformed

    private void itsIPTextFieldActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_itsIPTextFieldActionPerformed
    {//GEN-HEADEREND:event_itsIPTextFieldActionPerformed
        itsLoginButtonActionPerformed(evt);
    }//GEN-LAST:event_itsIPTextFieldActionPerformed

    /**
     * Fills the inputs from the chosen favourite. Any index of 0 or below, including the -1 of an
     * empty selection, clears them all instead. The save-password box is ticked exactly when the
     * favourite stores a non-empty password.
     */
    private void itsFavouriteComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_itsFavouriteComboBoxActionPerformed
    {//GEN-HEADEREND:event_itsFavouriteComboBoxActionPerformed
        JComboBox cb = (JComboBox) evt.getSource();
        itsSelectedIndex = cb.getSelectedIndex();
        if(itsSelectedIndex > 0)
        {
            itsSelectedLoginData = (LoginData) cb.getSelectedItem();

            this.itsDomainTextField.setText(itsSelectedLoginData.getDomain());
            this.userNameField.setText(itsSelectedLoginData.getUserName());
            this.passwordField.setText(itsSelectedLoginData.getPassword());
            this.itsIPTextField.setText(itsSelectedLoginData.getUrl());
            // A stored empty password means the user chose not to save one, so the box mirrors
            // that choice.
            this.itsSavePasswordCheckBox.setSelected(!itsSelectedLoginData.getPassword().equals(""));
        }
        else
        {
            itsSelectedLoginData = null;
            this.itsDomainTextField.setText("");
            this.userNameField.setText("");
            this.passwordField.setText("");
            this.itsIPTextField.setText("");
            this.itsSavePasswordCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_itsFavouriteComboBoxActionPerformed

    /**
     * Acts on the favourite last picked in the combo box; with the placeholder picked,
     * itsSelectedLoginData is null and removeFavourite does nothing.
     */
    private void itsRemoveButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_itsRemoveButtonActionPerformed
    {//GEN-HEADEREND:event_itsRemoveButtonActionPerformed
        this.removeFavourite(itsSelectedLoginData);
    }//GEN-LAST:event_itsRemoveButtonActionPerformed

    private void itsLoginTypeComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_itsLoginTypeComboBoxActionPerformed
    {//GEN-HEADEREND:event_itsLoginTypeComboBoxActionPerformed
        JComboBox cb = (JComboBox) evt.getSource();
        itsSelectedTypeIndex = cb.getSelectedIndex();
        // If Comprobo then show with domain field
        this.itsDomainLabel.setVisible(itsSelectedTypeIndex == 1);
        this.itsDomainTextField.setVisible(itsSelectedTypeIndex == 1);
        this.setupComboBox();
        this.itsIPTextField.setText("https://");
    }//GEN-LAST:event_itsLoginTypeComboBoxActionPerformed

    /**
     * Interrupts the login thread and restores the buttons at once; taskDone ignores the result
     * when the task reports itself interrupted.
     */
    private void itsCancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_itsCancelButtonActionPerformed
    {//GEN-HEADEREND:event_itsCancelButtonActionPerformed
        this.itsLoginTask.interrupt();
        this.itsLoginButton.setEnabled(true);
        this.itsCancelButton.setEnabled(false);
    }//GEN-LAST:event_itsCancelButtonActionPerformed
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel.
         */
        try
        {
            // Uses Nimbus when it is installed; when it is absent or cannot be set, the default
            // look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels())
            {
                if ("Nimbus".equals(info.getName()))
                {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex)
        {
            
        }
        //</editor-fold>
        
        /* Create the dialog */
        java.awt.EventQueue.invokeLater(() ->
        {
            // Standalone start: Swedish language, settings loaded before the dialog reads the
            // version, and a new, not yet visible JFrame as owner.
            WMultraBase.setLanguageCode("sv");
            FileLoader.loadSettings();
            LoginDialog dialog = new LoginDialog(new javax.swing.JFrame());
            dialog.setLoginData("", "", "https://");
            dialog.addWindowListener(new java.awt.event.WindowAdapter()
            {
                @Override
                public void windowClosing(java.awt.event.WindowEvent e)
                {
                    // Logs out of ParameterBankIO before exiting when the window is closed.
                    ParameterBankIO.INSTANCE.logout();
                    System.exit(0);
                }
            });
            dialog.showDialog();
        });
    }
    
    /**
     * Data fetched last on the Comprobo path, shown by setupFavouritesData when the unit returns
     * no system data; empty until a Comprobo login sets it.
     */
    String itsComproboDataResult = "";

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel aDummyLabel1;
    private javax.swing.JLabel aDummyLabel2;
    private javax.swing.JRadioButton english;
    private javax.swing.ButtonGroup flagsButtonGroup;
    private javax.swing.JPanel itsBorderPanel;
    private javax.swing.JPanel itsButtonPanel;
    private javax.swing.JButton itsCancelButton;
    private javax.swing.JLabel itsDomainLabel;
    private javax.swing.JTextField itsDomainTextField;
    /**
     * Shows itsFavouriteModel; its items are LoginData, so the handler casts the selection back to
     * that type.
     */
    private javax.swing.JComboBox<LoginData> itsFavouriteComboBox;
    private javax.swing.JLabel itsFavouriteLabel;
    private javax.swing.JPanel itsFlagsPanel;
    private javax.swing.JLabel itsHeader;
    private javax.swing.JTextField itsIPTextField;
    private javax.swing.JLabel itsIpLabel;
    private javax.swing.JButton itsLoginButton;
    private javax.swing.JComboBox<String> itsLoginTypeComboBox;
    private javax.swing.JLabel itsLoginTypeLabel;
    private javax.swing.JLabel itsPasswordLabel;
    private javax.swing.JButton itsRemoveButton;
    private javax.swing.JCheckBox itsSavePasswordCheckBox;
    private javax.swing.JLabel itsUserNameLabel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    /**
     * Status strip for login progress and errors, written only by login and loginFailed.
     */
    private javax.swing.JLabel loginStatus;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JRadioButton swedish;
    private javax.swing.JTextField userNameField;
    // End of variables declaration//GEN-END:variables
}
