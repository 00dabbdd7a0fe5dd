/*
 * Talks over HTTP to the fcgi endpoints under WMultraBase.itsCodeBase and turns their JSON replies
 * into tree nodes or raw JSON objects. Reads go through getDataFromPB as a query string, changes
 * go through putData as a URL-encoded putpar command, and file uploads go through postFile or
 * postImage as multipart POSTs to upload.fcgi. parseData routes each reply array to a create
 * method, which asks TypeFactory for a node; parseData then fills that node with
 * updateNodeWithJSONData. getDataFromPB, putData and getDataFromComprobo each update the shared
 * itsLoggedInStatus flag from the HTTP status and can open the login dialog. Saving a graph or
 * script takes two calls in order: upload a new FILERES, then EDIT the application so it points at
 * the returned index.
 */
package se.ixtetia.wmultra.util;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.TextController;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.factory.AbstractObjectFactory;
import se.ixtetia.wmultra.factory.TypeFactory;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.ChannelNode;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.IOChannelNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;

/**
 * Single-instance enum: callers reach the public methods through INSTANCE. The parser, the last
 * parsed object and the login flag are static, so every call shares them.
 */
public enum ParameterBankIO {

    INSTANCE;
    private static final Logger LOGGER = Logger.getLogger("global");
    /**
     * One json-simple parser, reused by the methods here that parse replies themselves rather than
     * through JSONObjectParser.
     */
    private static JSONParser itsParser = new JSONParser();
    /**
     * Holds the object most recently parsed by hasResource or parseData. Each of them overwrites
     * it before reading it, so its value only matters within one call.
     */
    private static JSONObject itsJsonObject;
    /**
     * Starts true. getDataFromPB, putData and getDataFromComprobo set it false on an unexpected
     * HTTP status, and set it back to true with an info message on the next 200 reply. An
     * exception during a request leaves it unchanged.
     */
    private static boolean itsLoggedInStatus = true;
    /**
     * Selects the extension pair in getFileName: GRAPH gives .ugp names and SCRIPT gives .ups
     * names.
     */
    private enum fileType {
        GRAPH, SCRIPT
    }

    /**
     * Numeric channel types whose numbers equal the Type values createChannel switches on. There,
     * 0 and 1 both become CHANNEL nodes, 2 PARAMETER, 3 INCHANNEL and 4 OUTCHANNEL.
     */
    public enum ChannelType {

        CHANNEL_TYPE_NORMAL(0),
        CHANNEL_TYPE_PERSISTENT(1),
        CHANNEL_TYPE_PARAMETER(2),
        CHANNEL_TYPE_INPUT(3),
        CHANNEL_TYPE_OUTPUT(4);
        private int itsType;

        ChannelType(int theType) {
            itsType = theType;
        }

        public int getType() {
            return itsType;
        }
    }

    /**
     * Reports only the last status seen by the request methods; no request is made here.
     */
    public boolean isLoggedIn() {
        return itsLoggedInStatus;
    }

    /**
     * ResType codes sent by createOverviewObject through getType. The numbers jump from 3 to 100,
     * so a code must come from getType and not from ordinal(): OVERVIEWOBJECT_RESTYPE_HEADER has
     * ordinal 4 but sends 100.
     */
    public enum OverviewObjectType {

        OVERVIEWOBJECT_RESTYPE_SUMMARY(0),
        OVERVIEWOBJECT_RESTYPE_CHANNEL(1),
        OVERVIEWOBJECT_RESTYPE_PARAMETER(2),
        OVERVIEWOBJECT_RESTYPE_ALARM(3),
        OVERVIEWOBJECT_RESTYPE_HEADER(100),
        OVERVIEWOBJECT_RESTYPE_TEXTAREA(101),
        OVERVIEWOBJECT_RESTYPE_IMAGE(102),
        OVERVIEWOBJECT_RESTYPE_LINK(103),
        OVERVIEWOBJECT_RESTYPE_BUTTON(104),
        OVERVIEWOBJECT_RESTYPE_GROUP_EDIT(105),
        OVERVIEWOBJECT_RESTYPE_SUBMENU(106),
        OVERVIEWOBJECT_RESTYPE_RULE(107),
        OVERVIEWOBJECT_RESTYPE_BACKGROUND(108),
        OVERVIEWOBJECT_RESTYPE_SYMBOL(109);
        private int itsType;

        OverviewObjectType(int theType) {
            itsType = theType;
        }

        public int getType() {
            return itsType;
        }
    }

    /**
     * Installs a trust manager and hostname verifier that accept any server.
     */
    private ParameterBankIO() {
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        }
        };

        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
        }

        HostnameVerifier allHostsValid = new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };

        HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
    }

    /**
     * Deletes the node's server resource. Channel-like and application-like node types are folded
     * into the CHANNEL or APPLICATION resource names, and any other type is sent under its own
     * type string. For example, a PARAMETER node with index 7 sends {DELETE CHANNEL(7);}.
     */
    public String deleteResource(TreeObjectNode theNode) {

        String aResourceType;
        switch (theNode.getType()) {
            case "PARAMETER":
            case "INCHANNEL":
            case "OUTCHANNEL":
                aResourceType = "CHANNEL";
                break;
            case "MAINAPPLICATION":
            case "SCRIPTAPPLICATION":
            case "SUBAPPLICATION":
            case "SUBSCRIPTAPPLICATION":
                aResourceType = "APPLICATION";
                break;
            default:
                aResourceType = theNode.getType();
        }
        String aResult = putData("{DELETE " + aResourceType + "(" + theNode.getIndex() + ");}");

        // Only a successful application delete also removes the PNG named identifier_index.png
        // that saveOverviewImage uploads. The reply of that cleanup is discarded, and the delete
        // reply is what the method returns.
        if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
            if ("APPLICATION".equals(aResourceType)) {
                deleteOverviewImage(theNode);
            }
        }

        return aResult;
    }

    public void writedata() {
    }

    /**
     * Asks for the access level of the requesting user and maps the first USER entry through
     * getAccessLevel. An empty USER array or a parse error gives null rather than VIEW.
     */
    public WMultraBase.UserAccessType getUserAccess() {
        String aJSONUsers = getDataFromPB("USER{RequestingUser=1;AccessLevel;}");
        try {
            JSONObject aJsonObject = (JSONObject) itsParser.parse(aJSONUsers);
            JSONArray aUserArray = (JSONArray) aJsonObject.get("USER");
            if (aUserArray.size() > 0) {
                return getAccessLevel((JSONObject) aUserArray.get(0));
            } else {
                return null;
            }
        } catch (ParseException ex) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.getDataFromPB, Error! While checking access level for user.");
            return null;
        }
    }

    /**
     * An AccessLevel of 100 or more gives CONFIG. A lower value, a missing key, a null value or a
     * null object gives VIEW. For example, 150 gives CONFIG and 99 gives VIEW.
     */
    private WMultraBase.UserAccessType getAccessLevel(JSONObject aConfigUser) {
        if (aConfigUser != null && aConfigUser.containsKey("AccessLevel")) {
            Number anIndex = (Number) aConfigUser.get("AccessLevel");
            if (anIndex != null) {
                if (anIndex.intValue() >= 100) {
                    return WMultraBase.UserAccessType.CONFIG;
                }
            }
        }
        return WMultraBase.UserAccessType.VIEW;
    }

    /**
     * Fetches application 1 and returns its node, or null when none came back. The query asks for
     * ScriptType but not ParentApp, so createApplication reads the parent as -1. ScriptType 2 then
     * yields ROOTAPPLICATION, 0 yields SUBAPPLICATION and 1 yields SUBSCRIPTAPPLICATION.
     */
    public TreeObjectNode getRootApplication() {
        String anAppResult;

        anAppResult = getDataFromPB("APPLICATION{i=1;Identifier;Name;GraphFileRes;ScriptType;}");
        List<TreeObjectNode> anApplicationList = parseData("APPLICATION", anAppResult, null);
        if (anApplicationList.size() > 0) {
            return anApplicationList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns the Msg field of the given application. The "-" default survives only when the reply
     * fails to parse; a reply object without a Msg key gives null.
     */
    public String getErrorMsg(int theAppIndex) {
        String aMsg = "-";
        String aJSONMsg;

        aJSONMsg = getDataFromPB("APPLICATION{i=" + theAppIndex + ";Msg;}");
        try {
            JSONObject aJsonObject = (JSONObject) itsParser.parse(aJSONMsg);
            JSONArray anAppArray = (JSONArray) aJsonObject.get("APPLICATION");
            JSONObject anAppObject = (JSONObject) anAppArray.get(0);
            aMsg = (String) anAppObject.get("Msg");
        } catch (ParseException ex) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.getDataFromPB, Error! While fetching Msg!");
        }
        return aMsg;
    }

    /**
     * Returns the first SYSTEM object, with the listed fields, as raw JSON; callers read the
     * fields by these key names. A reply that does not parse gives null.
     */
    public JSONObject getSystemData() {
        String aJSONSystems = getDataFromPB("SYSTEM{i=1;Eth0Ip;ModuleName;ModuleAddress;SerialNumber;AlarmCntAll;AlarmCntAck;AlarmCntA;AlarmCntB;EventCntAck;EventCnt;NoteChange;SWRelease;}");
        try {
            JSONObject aJsonObject = (JSONObject) itsParser.parse(aJSONSystems);
            JSONArray aSystemArray = (JSONArray) aJsonObject.get("SYSTEM");
            return (JSONObject) aSystemArray.get(0);
        } catch (ParseException ex) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.getDataFromPB, Error! While fetching System data!");
            return null;
        }
    }

    /**
     * True only for INIOCHANNEL and OUTIOCHANNEL; every other type, listed or not, gives false.
     */
    private boolean isIOChannel(TreeObjectNode theNode) {
        boolean isSource = false;
        switch (theNode.getType()) {
            case "MAINAPPLICATION":
            case "SCRIPTAPPLICATION":
            case "CHANNEL":
                isSource = false;
                break;
            case "INIOCHANNEL":
            case "OUTIOCHANNEL":
                isSource = true;
                break;
        }
        return isSource;
    }

    /**
     * Decides connection direction from the first node alone; the second parameter is not read.
     * Application and CHANNEL nodes are sources when their selected ConnectionPoint is an output.
     * INIOCHANNEL, ALARMGROUP and ALARM are always sources, while OUTIOCHANNEL and any unlisted
     * type are not.
     */
    private boolean isFirstConnectionSource(TreeObjectNode theFirstConnectionNode, TreeObjectNode theSecondConnectionNode) {
        switch (theFirstConnectionNode.getType()) {
            case "MAINAPPLICATION":
            case "SCRIPTAPPLICATION":
                ConnectionPoint aFirstCP = (ConnectionPoint) theFirstConnectionNode.getSelectedConnection();
                if (aFirstCP.isOutput()) {
                    return true;
                }
                return false;
            case "INIOCHANNEL":
            case "ALARMGROUP":
            case "ALARM":
                return true;
            case "OUTIOCHANNEL":
                return false;
            case "CHANNEL":
                ConnectionPoint aSelectedCP = (ConnectionPoint) theFirstConnectionNode.getSelectedConnection();
                if (aSelectedCP.isOutput()) {
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Builds a NEW CONNECTION command after isFirstConnectionSource has put the two nodes in
     * source and target order. Each end gets a resource type, an index and a parent index. The
     * UNDEFINED and -1 starting values remain for an end whose node type matches no case below,
     * such as a SUBAPPLICATION.
     */
    public String createConnection(TreeObjectNode theFirstConnectionNode, TreeObjectNode theSecondConnectionNode) {
        Constants.RES_TYPE aSourceType = Constants.RES_TYPE.RESOURCES_TYPE_IDX_UNDEFINED;
        int aSourceIndex = -1;
        int aSourceParentIndex = -1;
        Constants.RES_TYPE aTargetType = Constants.RES_TYPE.RESOURCES_TYPE_IDX_UNDEFINED;
        int aTargetIndex = -1;
        int aTargetParentIndex = -1;
        TreeObjectNode aSourceNode;
        TreeObjectNode aTargetNode;

        if (isFirstConnectionSource(theFirstConnectionNode, theSecondConnectionNode)) {
            aSourceNode = theFirstConnectionNode;
            aTargetNode = theSecondConnectionNode;
        } else {
            aSourceNode = theSecondConnectionNode;
            aTargetNode = theFirstConnectionNode;
        }

        // An application end uses the channel index of its selected ConnectionPoint and the index
        // of the application that owns that point. Every other end uses the node's own index with
        // parent index 1.
        switch (aSourceNode.getType()) {
            case "INIOCHANNEL":
            case "OUTIOCHANNEL":
                aSourceType = Constants.RES_TYPE.RESOURCES_TYPE_IDX_IOCHANNEL;
                aSourceIndex = aSourceNode.getIndex();
                aSourceParentIndex = 1;
                break;
            case "MAINAPPLICATION":
            case "SCRIPTAPPLICATION":
                aSourceType = Constants.RES_TYPE.RESOURCES_TYPE_IDX_CHANNEL;
                ConnectionPoint aFirstCP = (ConnectionPoint) aSourceNode.getSelectedConnection();
                aSourceIndex = aFirstCP.getChannelIndex();
                ApplicationNode aSourceApplication = (ApplicationNode) aFirstCP.getConnectionParent().getParentNode();
                aSourceParentIndex = aSourceApplication.getIndex();
                break;
            case "CHANNEL":
                aSourceType = Constants.RES_TYPE.RESOURCES_TYPE_IDX_CHANNEL;
                aSourceIndex = aSourceNode.getIndex();
                aSourceParentIndex = 1;
                break;
            
            case "ALARMGROUP":
                aSourceType = Constants.RES_TYPE.RESOURCES_TYPE_IDX_ALARMGROUP;
                aSourceIndex = aSourceNode.getIndex();
                aSourceParentIndex = 1;
                break;
            case "ALARM":
                aSourceType = Constants.RES_TYPE.RESOURCES_TYPE_IDX_ALARM;
                aSourceIndex = aSourceNode.getIndex();
                aSourceParentIndex = 1;
                break;
        }

        switch (aTargetNode.getType()) {
            case "MAINAPPLICATION":
            case "SCRIPTAPPLICATION":
                aTargetType = Constants.RES_TYPE.RESOURCES_TYPE_IDX_CHANNEL;
                ConnectionPoint aSecondCP = (ConnectionPoint) aTargetNode.getSelectedConnection();
                aTargetIndex = aSecondCP.getChannelIndex();
                ApplicationNode aTargetApplication = (ApplicationNode) aSecondCP.getConnectionParent().getParentNode();
                aTargetParentIndex = aTargetApplication.getIndex();

                break;
            case "CHANNEL":
                aTargetType = Constants.RES_TYPE.RESOURCES_TYPE_IDX_CHANNEL;
                aTargetIndex = aTargetNode.getIndex();
                aTargetParentIndex = 1;
                break;
            case "INIOCHANNEL":
            case "OUTIOCHANNEL":
                aTargetType = Constants.RES_TYPE.RESOURCES_TYPE_IDX_IOCHANNEL;
                aTargetIndex = aTargetNode.getIndex();
                aTargetParentIndex = 1;
                break;
            case "ALARMGROUP":
                aTargetType = Constants.RES_TYPE.RESOURCES_TYPE_IDX_ALARMGROUP;
                aTargetIndex = aTargetNode.getIndex();
                aTargetParentIndex = 1;
                break;
            case "ALARM":
                aTargetType = Constants.RES_TYPE.RESOURCES_TYPE_IDX_ALARM;
                aTargetIndex = aTargetNode.getIndex();
                aTargetParentIndex = 1;
                break;
        }

        String aResult = "";
        // The command is sent only when both ends were resolved; otherwise the empty string is
        // returned. For example, a source CHANNEL with index 12 and a target OUTIOCHANNEL with
        // index 3 send SourceIndex=12 and TargetIndex=3, with the type numbers from getInt. The
        // parent indexes take part in this check but are not written into the command.
        if (aSourceType != Constants.RES_TYPE.RESOURCES_TYPE_IDX_UNDEFINED && aSourceIndex != -1 && aSourceParentIndex != -1
                && aTargetType != Constants.RES_TYPE.RESOURCES_TYPE_IDX_UNDEFINED && aTargetIndex != -1 && aTargetParentIndex != -1) {
            aResult = putData("{NEW CONNECTION{SourceType=" + aSourceType.getInt() + ";SourceIndex=" + aSourceIndex
                    + ";TargetType=" + aTargetType.getInt() + ";TargetIndex=" + aTargetIndex + ";}}");
        }
        return aResult;
    }

    /**
     * Deletes a connection only after existInPB confirms it, which costs one extra query. A
     * missing connection produces no request and no message. Success and failure are both reported
     * through TextController, the failure with the latest parser error and the line's identifier
     * and index.
     */
    public void removeConnectionFromPB(TreeObjectNode theConnectionLineNode) {
        if (INSTANCE.existInPB(theConnectionLineNode)) {
            String aResult = INSTANCE.removeConnection(theConnectionLineNode);
            if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
                TextController.INSTANCE.addInfoText("Connection deleted!", TextController.StatusType.INFO);
            } else {
                TextController.INSTANCE.addInfoText("Error deleting Connection!"
                        + JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
                TextController.INSTANCE.addErrorText("Error deleting Connection! identifier:" + theConnectionLineNode.getIdentifier()
                        + ", index:" + theConnectionLineNode.getIndex(), TextController.StatusType.ERROR);
            }
        }
    }

    /**
     * A node that is not a ConnectionLineNode keeps the index -1, so the request sent is {DELETE
     * CONNECTION(-1);}.
     */
    public String removeConnection(TreeObjectNode theNode) {
        int aConnectionIndex = -1;

        if (theNode instanceof ConnectionLineNode) {
            ConnectionLineNode aCLN = (ConnectionLineNode) theNode;
            aConnectionIndex = aCLN.getConnectionIndex();
        }
        return putData("{DELETE CONNECTION(" + aConnectionIndex + ");}");
    }

    public String removeConnection(int theConnectionIndex) {
        return putData("{DELETE CONNECTION(" + theConnectionIndex + ");}");
    }

    /**
     * Returns the first CONNECTION object for the index, with its source and target fields, or
     * null when the array is empty.
     */
    public JSONObject getConnection(int theConnectionIndex) {
        JSONArray anAppArray;
        String aResult = getDataFromPB("CONNECTION{i=" + theConnectionIndex
                + ";SourceType;SourceId;SourceIndex;SourceParentId;SourceParentIndex;"
                + "TargetType;TargetId;TargetIndex;TargetParentId;TargetParentIndex;}");
        JSONObject aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
        anAppArray = (JSONArray) aJSONNodeResult.get("CONNECTION");
        Iterator<JSONObject> iterator = anAppArray.iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return null;
    }

    /**
     * Fetches every connection with an index above 0; parseData turns each one into a
     * CONNECTION_LINE node. The parent is passed on, but parseData does not read it.
     */
    public List<TreeObjectNode> getConnections(final TreeObjectNode theParentApplication) {
        LOGGER.log(Level.INFO, "ParameterBankIO.getConnections, Fetching Connections from PB");
        WMultraBase.setProgressText("Loading Connections from PB");
        String aConnectionResult = getDataFromPB("CONNECTION{i>0;Identifier;SourceType;SourceId;SourceIndex;SourceParentId;SourceParentIndex;"
                + "TargetType;TargetId;TargetIndex;TargetParentId;TargetParentIndex;}");

        return parseData("CONNECTION", aConnectionResult, theParentApplication);
    }

    /**
     * Asks the server whether the node's resource still exists, by mapping node types onto
     * resource names for hasResource. CONSTANT, COMMENT, FORMULA, SHIFTREG, MAFILTER and IONODE
     * answer true without any request.
     */
    public boolean existInPB(TreeObjectNode theNode) {
        switch (theNode.getType()) {
            case "ROOTAPPLICATION":
            case "SUBAPPLICATION":
            case "SUBSCRIPTAPPLICATION":
            case "MAINAPPLICATION":
            case "SCRIPTAPPLICATION":
                return hasResource("APPLICATION", theNode.getIndex());
            case "PARAMETER":
            case "CHANNEL":
            case "INCHANNEL":
            case "OUTCHANNEL":
                return hasResource("CHANNEL", theNode.getIndex());
            case "ALARM":
                return hasResource("ALARM", theNode.getIndex());
            case "ALARMGROUP":
                return hasResource("ALARMGROUP", theNode.getIndex());
            case "CURVE":
                return hasResource("CURVE", theNode.getIndex());
            case "TIMESCHEDULE":
                return hasResource("TIMESCHEDULE", theNode.getIndex());
            case "INIOCHANNEL":
            case "OUTIOCHANNEL":
                return hasResource("IOCHANNEL", theNode.getIndex());
            // Connection lines are looked up by their connection index rather than by getIndex.
            // The cast requires this type string to belong to a ConnectionLineNode.
            case "CONNECTION_LINE":
                return hasResource("CONNECTION", ((ConnectionLineNode) theNode).getConnectionIndex());
            case "CONSTANT":
            case "COMMENT":
            case "FORMULA":
            case "SHIFTREG":
            case "MAFILTER":
            case "IONODE":
                return true;
            // Any unlisted type is queried with its own type string as the resource name.
            default:
                return hasResource(theNode.getType(), theNode.getIndex());
        }
    }

    /**
     * Sends a query containing only the index filter. It answers true when the reply array for the
     * type has at least one element, and false when the reply fails to parse.
     */
    private boolean hasResource(String theType, int theIndex) {
        String aResult = getDataFromPB(theType + "{i=" + theIndex + ";}");
        try {
            itsJsonObject = (JSONObject) itsParser.parse(aResult);
            JSONArray aJSONArray = (JSONArray) itsJsonObject.get(theType);
            if (aJSONArray.size() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Returns the first APPLICATION object with its name, parent, status and file-resource fields.
     * It returns null when JSONObjectParser yields null or the array is empty.
     */
    public JSONObject getApplication(int theAppIndex) {
        JSONArray anAppArray;
        String aResult = getDataFromPB("APPLICATION{i=" + theAppIndex + ";Name;ParentApp;Identifier;Description;RunStatus;ScriptStatus;ScriptType;ScriptFileRes;GraphFileRes;}");
        JSONObject aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
        if (aJSONNodeResult != null) {
            anAppArray = (JSONArray) aJSONNodeResult.get("APPLICATION");
            Iterator<JSONObject> iterator = anAppArray.iterator();
            if (iterator.hasNext()) {
                return iterator.next();
            }
        }

        return null;
    }

    /**
     * Sends the same query as the JSON variant but turns the reply into a node through parseData;
     * null when no application came back.
     */
    public TreeObjectNode getApplication(final TreeObjectNode theParentApplication, int theAppIndex) {
        String aResult = getDataFromPB("APPLICATION{i=" + theAppIndex + ";Name;ParentApp;Identifier;Description;RunStatus;ScriptStatus;ScriptType;ScriptFileRes;GraphFileRes;}");
        List<TreeObjectNode> aNodeList = parseData("APPLICATION", aResult, theParentApplication);
        return aNodeList.isEmpty() ? null : aNodeList.get(0);
    }

    /**
     * Get the List of Applications nested to the specified Parent Application
     *
     * @param theParentApplication
     * @return
     */
    public List<TreeObjectNode> getApplications(final TreeObjectNode theParentApplication) {
        LOGGER.log(Level.INFO, "ParameterBankIO.getApplications, Fetching Applications from PB");
        WMultraBase.setProgressText("Loading Applications from PB");
        // The parent's index is written into the ParentApp field of the query, e.g. ParentApp=3
        // for a parent with index 3.
        String anAppResult = getDataFromPB("APPLICATION{i>0;Name;ParentApp="
                + theParentApplication.getIndex() + ";Identifier;RunStatus;ScriptStatus;ScriptType;ScriptFileRes;GraphFileRes;}");
        return parseData("APPLICATION", anAppResult, theParentApplication);
    }

    /**
     * Sends a NEW APPLICATION command, with the name placed between double quotes exactly as given
     * and the script type as its int value. An error is shown through TextController, but the
     * reply is returned either way, so callers still have to check it with isNoError.
     */
    public String createNewApplication(String theName, int theParentApp, ApplicationNode.SCRIPT_TYPE theScriptType) {
        String aNewApp = "{NEW APPLICATION{ParentApp=" + theParentApp + ";Name=\"" + theName + "\";ScriptType=" + theScriptType.getIntValue() + ";}}";
        String aResult = INSTANCE.putData(aNewApp);

        if (!JSONObjectParser.INSTANCE.isNoError(aResult)) {
            TextController.INSTANCE.addInfoText("Error creating Application!"
                    + JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
        }
        return aResult;
    }

    /**
     * Get the List of all Channels.
     *
     * @return
     */
    public JSONArray getChannels() {
        String aResult;

        // Lists every channel with its AppIndex and Identifier as raw JSON, or returns null when
        // the reply parses to null. The progress text is set only after the fetch has returned.
        aResult = getDataFromPB("CHANNEL{i>0;AppIndex;Identifier;}");
        WMultraBase.setProgressText("Loading Channels from PB");

        JSONObject aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
        if (aJSONNodeResult != null) {
            return (JSONArray) aJSONNodeResult.get("CHANNEL");
        }
        return null;
    }

    /**
     * Get the List of Channels for the specified Application
     *
     * @param theParentApplication
     * @return
     */
    public List<TreeObjectNode> getChannels(final TreeObjectNode theParentApplication) {
        LOGGER.log(Level.INFO, "ParameterBankIO.getChannels, Fetching Channels from PB");
        WMultraBase.setProgressText("Loading Channels from PB");
        // The parent index goes into the *AppIndex field, and ALARM and LOGVALUE are nested inside
        // each channel's query. updateNodeWithJSONData therefore receives them together with the
        // channel.
        String aChannelResult = getDataFromPB("CHANNEL{i>0;*AppIndex="
                + theParentApplication.getIndex() + ";Identifier;Name;Type;ALARM{i>0;}LOGVALUE{i>0;}}");
        return parseData("CHANNEL", aChannelResult, theParentApplication);
    }

    public List<TreeObjectNode> getChannelsByIndex(final TreeObjectNode theParentApplication, String theChannelIdList) {
        LOGGER.log(Level.INFO, "ParameterBankIO.getChannelsByIndex, Fetching Channels from PB");
        WMultraBase.setProgressText("Loading Channels from PB");
        // The id list string is placed between the brackets as given, so its format is up to the
        // caller. Value and ShowResValue are fetched here on top of the fields that getChannels
        // asks for.
        String aResult = getDataFromPB("CHANNEL{i=[" + theChannelIdList
                + "];Identifier;Name;Type;ALARM{i>0;}LOGVALUE{i>0;}Value;ShowResValue;}");
        return parseData("CHANNEL", aResult, theParentApplication);
    }

    /**
     * Get the List of Alarms for the specified Application
     *
     * @param theParentApplication
     * @return
     */
    public List<TreeObjectNode> getAlarms(final TreeObjectNode theParentApplication) {
        // Parses the ALARM array itself rather than through parseData, creating each node with
        // createAlarm and filling it from the same element. ParentChn and Value are part of the
        // query, so they reach updateNodeWithJSONData. A parse error is logged and the list stays
        // empty.
        LOGGER.log(Level.INFO, "ParameterBankIO.getAlarms, Fetching Alarms for application: {0}", theParentApplication.toString());
        WMultraBase.setProgressText("Loading Alarms from PB");
        String anAlarmResult = getDataFromPB("ALARM{i>0;AppIndex="
                + theParentApplication.getIndex() + ";ParentChn;Value;Identifier;Name;}");
        List<TreeObjectNode> anAlarmList = new ArrayList<>();
        try {
            JSONObject aJsonObject = (JSONObject) itsParser.parse(anAlarmResult);
            JSONArray aJSONArray = (JSONArray) aJsonObject.get("ALARM");
            Iterator<JSONObject> iterator = aJSONArray.iterator();
            while (iterator.hasNext()) {
                JSONObject aJSONComponent = iterator.next();
                TreeObjectNode aTreeNode = createAlarm(aJSONComponent);
                aTreeNode.updateNodeWithJSONData(aJSONComponent);
                anAlarmList.add(aTreeNode);
            }
        } catch (ParseException ex) {
            Logger.getLogger(ParameterBankIO.class.getName()).log(Level.SEVERE, null, ex);
        }

        return anAlarmList;
    }

    public List<TreeObjectNode> getCurves(final TreeObjectNode theParentApplication) {
        // Curves, alarm groups and calendars are fetched the same way: every index above 0 with
        // AppIndex set to the parent's index, then parseData under the matching type key.
        LOGGER.log(Level.INFO, "ParameterBankIO.getCurves, Fetching Curves from PB for application {0}", theParentApplication.getName());
        WMultraBase.setProgressText("Loading Curves from PB");
        String aCurveResult = getDataFromPB("CURVE{i>0;AppIndex="
                + theParentApplication.getIndex() + ";Identifier;Name;}");
        return parseData("CURVE", aCurveResult, theParentApplication);
    }

    public List<TreeObjectNode> getAlarmGroups(final TreeObjectNode theParentApplication) {
        LOGGER.log(Level.INFO, "ParameterBankIO.getAlarmGroups, Fetching AlarmGroups from PB for application {0}", theParentApplication.getName());
        WMultraBase.setProgressText("Loading Alarmgroups from PB");
        String anAlarmGroupResult = getDataFromPB("ALARMGROUP{i>0;AppIndex="
                + theParentApplication.getIndex() + ";Identifier;Name;}");
        return parseData("ALARMGROUP", anAlarmGroupResult, theParentApplication);
    }
    
    public List<TreeObjectNode> getCalendars(final TreeObjectNode theParentApplication) {
        LOGGER.log(Level.INFO, "ParameterBankIO.getCalendars, Fetching Calendars from PB for application {0}", theParentApplication.getName());
        WMultraBase.setProgressText("Loading Calendars from PB");
        // Calendars are stored under the TIMESCHEDULE resource, and parseData maps that key to
        // createCalendar.
        String aCurveResult = getDataFromPB("TIMESCHEDULE{i>0;AppIndex="
                + theParentApplication.getIndex() + ";Identifier;Name;}");
        return parseData("TIMESCHEDULE", aCurveResult, theParentApplication);
    }

    public List<TreeObjectNode> getIOUnits(final TreeObjectNode theParentApplication) {
        LOGGER.log(Level.INFO, "ParameterBankIO.getIOUnits, Fetching IOUnits from PB");
        WMultraBase.setProgressText("Loading IOUnits from PB");
        // Asks for every IO unit without an application filter. The parent argument only reaches
        // parseData, which does not read it.
        String aIOUnitResult = getDataFromPB("IOUNIT{i>0;Identifier;Name;Active;Type;DefIndex;}");
        return parseData("IOUNIT", aIOUnitResult, theParentApplication);
    }

    public List<TreeObjectNode> getIOChannels(final TreeObjectNode theIOUnit) {
        LOGGER.log(Level.INFO, "ParameterBankIO.getIOChannels, Fetching Channels from PB.");
        WMultraBase.setProgressText("Loading Channels from PB");
        // Restricts the channels to the given IO unit through *ParentIOUnit. Direction must be in
        // the field list because createIOChannel chooses the node type from it.
        String anIOChannelResult = getDataFromPB("IOCHANNEL{i>0;*ParentIOUnit=" + theIOUnit.getIndex() + ";Identifier;Name;NAME;Direction;}");
        return parseData("IOCHANNEL", anIOChannelResult, theIOUnit);
    }

    /**
     * Parses the reply, takes the array stored under theType and creates one node per element
     * through the create method for that type. It then fills each node from the same element. A
     * parse error is logged and yields an empty list. theParentNode is not read here.
     */
    private List<TreeObjectNode> parseData(String theType, String theJSon, TreeObjectNode theParentNode) {
        ArrayList<TreeObjectNode> aDataList = new ArrayList<>();
        try {
            // Stores the parsed object into the shared itsJsonObject, replacing whatever the last
            // parse left there.
            itsJsonObject = (JSONObject) itsParser.parse(theJSon);
            JSONArray aJSONArray = (JSONArray) itsJsonObject.get(theType);
            Iterator<JSONObject> iterator = aJSONArray.iterator();
            while (iterator.hasNext()) {
                JSONObject aJSONComponent = iterator.next();
                TreeObjectNode aTreeNode = null;
                switch (theType) {
                    case "APPLICATION":
                        aTreeNode = createApplication(aJSONComponent);
                        break;
                    case "CHANNEL":
                        aTreeNode = createChannel(aJSONComponent);
                        break;
                    case "ALARM":
                        aTreeNode = createAlarm(aJSONComponent);
                        break;
                    case "ALARMGROUP":
                        aTreeNode = createAlarmGroup(aJSONComponent);
                        break;
                    case "CURVE":
                        aTreeNode = createCurve(aJSONComponent);
                        break;
                    case "IOUNIT":
                        aTreeNode = createIOUnit(aJSONComponent);
                        break;
                    case "IOCHANNEL":
                        aTreeNode = createIOChannel(aJSONComponent);
                        break;
                    case "CONNECTION":
                        aTreeNode = createConnection(aJSONComponent);
                        break;
                    case "TIMESCHEDULE":
                        aTreeNode = createCalendar(aJSONComponent);
                        break;
                }
                // A null node comes from a value the create methods do not map, or from a type
                // missing from the switch. Examples are a CHANNEL with Type 5, an IOCHANNEL with
                // Direction 2, or an APPLICATION without ScriptType, which is read as -1. Such
                // elements are skipped.
                if (aTreeNode != null) {
                    aTreeNode.updateNodeWithJSONData(aJSONComponent);
                    aDataList.add(aTreeNode);
                }
            }
        } catch (ParseException ex) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.parseData, Error! While parsing Data.");
        }
        return aDataList;
    }

    private TreeObjectNode createCalendar(JSONObject theJSONComponent) {
        // Only the Identifier is used to build the node. The same factory-by-identifier pattern
        // serves IO units, alarms, alarm groups and curves.
        String anIdentifier = (String) theJSONComponent.get("Identifier");
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("TIMESCHEDULE");
        return aFactory.createNodeByIdentifier("TIMESCHEDULE", anIdentifier);
    }

    private TreeObjectNode createConnection(JSONObject theJSONComponent) {
        // Only the Identifier is read here. The connection's index and end fields reach the node
        // through the updateNodeWithJSONData call in parseData.
        String anIdentifier = (String) theJSONComponent.get("Identifier");
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("CONNECTION_LINE");
        ConnectionLineNode aConnection = (ConnectionLineNode) aFactory.createNodeByIdentifier("CONNECTION_LINE", anIdentifier);
        return aConnection;
    }

    private TreeObjectNode createIOUnit(JSONObject theJSONComponent) {
        String anIdentifier = (String) theJSONComponent.get("Identifier");
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("IOUNIT");
        return aFactory.createNodeByIdentifier("IOUNIT", anIdentifier);
    }

    private TreeObjectNode createIOChannel(JSONObject theJSONComponent) {
        // Direction 0 gives an OUTIOCHANNEL node and 1 an INIOCHANNEL node. Any other value,
        // including a missing one read as -1, returns null, and parseData drops the element.
        int aDirection = getIntValue(theJSONComponent.get("Direction"));
        String anIdentifier = (String) theJSONComponent.get("Identifier");
        IOChannelNode aTreeNode = null;
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("IOCHANNEL");
        switch (aDirection) {
            case 0: // OUT channel
                aTreeNode = (IOChannelNode) aFactory.createNodeByIdentifier("OUTIOCHANNEL", anIdentifier);
                break;
            case 1: // IN channel
                aTreeNode = (IOChannelNode) aFactory.createNodeByIdentifier("INIOCHANNEL", anIdentifier);
                break;
        }
        return aTreeNode;
    }

    /**
     * Chooses the application node type from ScriptType and ParentApp. A ParentApp of 1 selects
     * the MAIN or SCRIPT type, and any other parent the SUB type: ScriptType 0 with ParentApp 1
     * gives MAINAPPLICATION, and with ParentApp 4 gives SUBAPPLICATION. ScriptType 2 gives
     * ROOTAPPLICATION whatever the parent, and other values give null. No identifier is passed to
     * the factory here.
     */
    private TreeObjectNode createApplication(JSONObject theJSONComponent) {
        int aParentApp = getIntValue(theJSONComponent.get("ParentApp"));
        int aScriptType = getIntValue(theJSONComponent.get("ScriptType"));
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("APPLICATION");
        TreeObjectNode anApplication = null;
        switch (aScriptType) {
            case 0: // Graphical application
                if (aParentApp == 1) {
                    anApplication = aFactory.createNodeByIdentifier("MAINAPPLICATION");
                } else {
                    anApplication = aFactory.createNodeByIdentifier("SUBAPPLICATION");
                }
                break;
            case 1: // Script application
                if (aParentApp == 1) {
                    anApplication = aFactory.createNodeByIdentifier("SCRIPTAPPLICATION");
                } else {
                    anApplication = aFactory.createNodeByIdentifier("SUBSCRIPTAPPLICATION");
                }
                break;
            case 2: // Root
                anApplication = aFactory.createNodeByIdentifier("ROOTAPPLICATION");
                break;
        }
        return anApplication;
    }

    /**
     * Types 0 and 1 share the CHANNEL node type, following the ChannelType numbers; a Type outside
     * 0 to 4 returns null.
     */
    private TreeObjectNode createChannel(final JSONObject theJSONComponent) {
        int aType = getIntValue(theJSONComponent.get("Type"));
        String anIdentifier = (String) theJSONComponent.get("Identifier");
        ChannelNode aTreeNode = null;
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("CHANNEL");
        switch (aType) {
            case 0: // normal channel
                aTreeNode = (ChannelNode) aFactory.createNodeByIdentifier("CHANNEL", anIdentifier);
                break;
            case 1: // persistent channel
                aTreeNode = (ChannelNode) aFactory.createNodeByIdentifier("CHANNEL", anIdentifier);
                break;
            case 2: // Parameter channel
                aTreeNode = (ChannelNode) aFactory.createNodeByIdentifier("PARAMETER", anIdentifier);
                break;
            case 3: // IN channel
                aTreeNode = (ChannelNode) aFactory.createNodeByIdentifier("INCHANNEL", anIdentifier);
                break;
            case 4: // OUT channel
                aTreeNode = (ChannelNode) aFactory.createNodeByIdentifier("OUTCHANNEL", anIdentifier);
                break;
        }
        return aTreeNode;
    }

    private TreeObjectNode createAlarm(JSONObject theJSONComponent) {
        String anIdentifier = (String) theJSONComponent.get("Identifier");
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("ALARM");
        return aFactory.createNodeByIdentifier("ALARM", anIdentifier);
    }

    private TreeObjectNode createAlarmGroup(JSONObject theJSONComponent) {
        String anIdentifier = (String) theJSONComponent.get("Identifier");
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("ALARMGROUP");
        return aFactory.createNodeByIdentifier("ALARMGROUP", anIdentifier);
    }

    private TreeObjectNode createCurve(JSONObject theJSONComponent) {
        String anIdentifier = (String) theJSONComponent.get("Identifier");
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("CURVE");
        return aFactory.createNodeByIdentifier("CURVE", anIdentifier);
    }

    /**
     * json-simple returns integers as Long, so the cast works for them. null, a Double, a String
     * or any other object ends in an exception and returns -1, which matches no case in the
     * callers' switches. For example, Long 3 gives 3 and a missing key gives -1.
     */
    private int getIntValue(Object theObject) {
        try {
            return ((Long) theObject).intValue();
        } catch (Exception e) {
            return -1;
        }

    }

    /**
     * Sends a GET to theUrl with theExtraInfo appended and returns one of three things by status:
     * the Location header for a 302, the body for a 200, or the status message otherwise.
     * Redirects are not followed, so the 302 location reaches the caller, and a 302 leaves
     * itsLoggedInStatus as it was. A null theExtraInfo throws before the try block; any failure
     * inside it is logged and returns the empty string.
     */
    public String getDataFromComprobo(String theUrl, String theExtraInfo) {
        HttpURLConnection urlConnection = null;
        StringBuilder anAdress = new StringBuilder();
        String result = "";

        anAdress.append(theUrl);
        if (!theExtraInfo.equals("")) {
            anAdress.append(theExtraInfo);
        }
        LOGGER.log(Level.INFO, "ParameterBankIO.getDataFromComprobo, GET DATA from Comprobo,  URL: {0}", anAdress);

        try {
            URL anURL = new URL(anAdress.toString());
            urlConnection = (HttpURLConnection) anURL.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.connect();
            if (urlConnection.getResponseCode() == 302) {
                result = urlConnection.getHeaderField("Location"); // Get the new location.
            } else if (urlConnection.getResponseCode() == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream()), "UTF-8"));
                StringBuilder builder = new StringBuilder(100);
                String line;
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                }
                br.close();
                result = builder.toString();
                // Only the first 200 after a failed request prints the logged-in-again message,
                // because the flag is set back straight away.
                if (!itsLoggedInStatus) {
                    TextController.INSTANCE.addInfoText("You are logged in again.", TextController.StatusType.INFO);
                    itsLoggedInStatus = true;
                }
            } else {
                // Any status other than 200 and 302 is treated as a lost session. The login dialog
                // opens only when running as web start or standalone.
                TextController.INSTANCE.addInfoText("You have been logged out. Please login again.", TextController.StatusType.ERROR);
                itsLoggedInStatus = false;

                result = urlConnection.getResponseMessage();
                if (WMultraBase.isRunningAsWebStart() || WMultraBase.isRunningAsStandalone()) {
                    WMultraBase.showLoginDialog();
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.getDataFromComprobo, ERROR getting data from Comprobo,  URL: {0}", e);
        }

        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        LOGGER.log(Level.INFO, "ParameterBankIO.getDataFromComprobo, ANSWER from Comprobo: {0}", result);
        return result;
    }

    /**
     * Sends queryString as the query parameter of streamer.fcgi and returns the body of a 200
     * reply, or the empty string on any other status or failure. Unlike putData, the query is
     * appended without URL encoding. A null or empty query leaves the address empty, so new URL
     * fails, the error is logged and the empty string is returned.
     */
    public String getDataFromPB(String queryString) {
        HttpURLConnection urlConnection = null;
        String result = "";
        String anAdress = "";

        if (queryString != null && queryString.length() > 0) {
            // putData and logout build their addresses on the same streamer.fcgi path, with putpar
            // and logout parameters instead of query.
            anAdress = WMultraBase.itsCodeBase + "../fcgi/streamer.fcgi?query=" + queryString;
            LOGGER.log(Level.INFO, "ParameterBankIO.getDataFromPB, GET DATA from PB,  URL: {0}", anAdress);

        }
        try {
            URL anURL = new URL(anAdress);
            urlConnection = (HttpURLConnection) anURL.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.connect();

            // Lines are joined without their line breaks, so a multi-line JSON reply comes back as
            // one line.
            if (urlConnection.getResponseCode() == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream()), "UTF-8"));
                StringBuilder builder = new StringBuilder(100);
                String line;
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                }
                br.close();
                result = builder.toString();
                if (!itsLoggedInStatus) {
                    TextController.INSTANCE.addInfoText("You are logged in again.", TextController.StatusType.INFO);
                    itsLoggedInStatus = true;
                }
            } else {
                // A non-200 reply marks the user as logged out without reading a body, so the
                // caller gets the empty string.
                TextController.INSTANCE.addInfoText("You have been logged out. Please login again.", TextController.StatusType.ERROR);
                itsLoggedInStatus = false;
                if (WMultraBase.isRunningAsWebStart() || WMultraBase.isRunningAsStandalone()) {
                    WMultraBase.showLoginDialog();
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.getDataFromPB, ERROR getting data from PB,  URL: {0}", e);
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        LOGGER.log(Level.INFO, "ParameterBankIO.getDataFromPB, ANSWER from PB: {0}", result);

        return result;
    }

    /**
     * Sends a change command as the putpar parameter of streamer.fcgi and returns the reply body,
     * or the empty string on failure. The whole command is URL-encoded as UTF-8, so braces, quotes
     * and spaces in commands such as {DELETE CHANNEL(7);} form a valid URL. Callers judge the
     * reply with JSONObjectParser.isNoError.
     */
    public String putData(String thePutParString) {
        Logger.getLogger(ParameterBankIO.class.getName()).log(Level.INFO, thePutParString);
        HttpURLConnection urlConnection = null;
        String result = "";
        String anAdress = "";

        if (thePutParString != null && thePutParString.length() > 0) {
            try {
                anAdress = WMultraBase.itsCodeBase + "../fcgi/streamer.fcgi?putpar=" + URLEncoder.encode(thePutParString, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(ParameterBankIO.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try {
            URL anURL = new URL(anAdress);
            urlConnection = (HttpURLConnection) anURL.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.connect();

            if (urlConnection.getResponseCode() == 200) {
                // The reply is read with the platform default charset here, while getDataFromPB
                // reads it as UTF-8.
                try (BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));) {
                    StringBuilder builder = new StringBuilder(100);
                    String line;
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    result = builder.toString();
                }
                if (!itsLoggedInStatus) {
                    TextController.INSTANCE.addInfoText("You are logged in again.", TextController.StatusType.INFO);
                    itsLoggedInStatus = true;
                }
            } else {
                TextController.INSTANCE.addInfoText("You have been logged out. Please login again.", TextController.StatusType.ERROR);
                itsLoggedInStatus = false;
                if (WMultraBase.isRunningAsWebStart() || WMultraBase.isRunningAsStandalone()) {
                    WMultraBase.showLoginDialog();
                }
            }
        } catch (Exception e) {
            Logger.getLogger(ParameterBankIO.class.getName()).log(Level.SEVERE, "Error putData: ", e);
        } finally {
            // The finally block disconnects on every outcome, exceptions included.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        Logger.getLogger(ParameterBankIO.class.getName()).log(Level.INFO, result);

        return result;
    }

    /**
     * Update Graph for application
     *
     * @param theString Graph to be stored.
     * @param theApplication
     * @return reply string
     */
    public String updateGraph(String theString, ApplicationNode theApplication) {
        String aFileName = getFileName(theApplication, fileType.GRAPH);
        String aPath = getPath(theApplication);
        // Sends an UPDATE command for the application's existing GraphFileRes along with the new
        // text. aPath and aFileName are passed to postFile, but the update putpar does not contain
        // them, so the resource is chosen by its index alone.
        return postFile(theString, aPath, aFileName, getUpdatePutParContent(theApplication.getGraphFileRes()));
    }

    /**
     * Save Graph for application
     *
     * @param theString Graph to be stored.
     * @param theApplication
     * @return reply string
     */
    public String saveGraph(String theString, ApplicationNode theApplication) {

        String aFilename = getFileName(theApplication, fileType.GRAPH);
        String aPath = getPath(theApplication);
        // Graphs are uploaded with Type 1, scripts with Type 0 and images with Type 2.
        String aResult = postFile(theString, aPath, aFilename, getNewPutParContent(aPath, aFilename, 1));

        if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
            JSONObject aJsonObject = JSONObjectParser.INSTANCE.parseJSONString(aResult);
            JSONObject aJSONFile = JSONObjectParser.INSTANCE.getJSONObjectFromResult(aJsonObject);
            // The new file-resource index i is read from the upload reply and written into the
            // application's GraphFileRes. On success the method returns the reply to this EDIT,
            // not the upload reply.
            Long aFileIndex = (Long) aJSONFile.get("i");
            aResult = putData("{EDIT APPLICATION(" + theApplication.getIndex() + ") {GraphFileRes=" + aFileIndex.intValue() + ";}}");
            // Called only after the EDIT has been sent, so anything it reloads already carries the
            // new GraphFileRes.
            theApplication.updateNodeFromPB();
        } else {
            TextController.INSTANCE.addErrorText("Error when saving graph, " + JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
        }
        return aResult;
    }

    /**
     * Save Graph for the application with the given index
     *
     * @param theGraph
     * @param thePath
     * @param theFileName
     * @param theIndex
     * @return reply string
     */
    public String saveGraph(String theGraph, String thePath, String theFileName, int theIndex) {
        // Runs the same upload and EDIT as the node variant, but with no node to refresh; the
        // caller supplies the path, file name and application index.
        String aResult = postFile(theGraph, thePath, theFileName, getNewPutParContent(thePath, theFileName, 1));
        if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
            JSONObject aJsonObject = JSONObjectParser.INSTANCE.parseJSONString(aResult);
            JSONObject aJSONFile = JSONObjectParser.INSTANCE.getJSONObjectFromResult(aJsonObject);
            Long aFileIndex = (Long) aJSONFile.get("i");
            aResult = putData("{EDIT APPLICATION(" + theIndex + ") {GraphFileRes=" + aFileIndex.intValue() + ";}}");
        } else {
            TextController.INSTANCE.addErrorText("Error when saving graph, " + JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
        }

        return aResult;
    }

    /**
     * Update Script for Script Application
     *
     * @param theString Script to be stored.
     * @param theApplication
     * @return reply string
     */
    public String updateScript(String theString, ApplicationNode theApplication) {
        String aFileName = getFileName(theApplication, fileType.SCRIPT);
        String aPath = getPath(theApplication);
        // Updates the existing script resource named by ScriptFileRes, the same way updateGraph
        // does for graphs.
        return postFile(theString, aPath, aFileName, getUpdatePutParContent(theApplication.getScriptFileRes()));
    }

    /**
     * save Script for Script application
     *
     * @param theScript
     * @param theApplication
     * @return reply string
     */
    public String saveScript(String theScript, ApplicationNode theApplication) {

        String aPath = getPath(theApplication);
        String aFilename = getFileName(theApplication, fileType.SCRIPT);
        // Scripts are uploaded with Type 0. Unlike saveGraph, the new index is read straight from
        // the first element of the RESULT array, and a failed upload is returned without a
        // TextController message.
        String aResult = postFile(theScript, aPath, aFilename, getNewPutParContent(aPath, aFilename, 0));

        if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
            JSONObject aJsonObject = JSONObjectParser.INSTANCE.parseJSONString(aResult);
            JSONArray aComponentArray = (JSONArray) aJsonObject.get("RESULT");
            JSONObject anAppObject = (JSONObject) aComponentArray.get(0);
            Long anIndex = (Long) anAppObject.get("i");

            // On success, the returned string is the EDIT reply that sets ScriptFileRes to the new
            // index.
            aResult = putData("{EDIT APPLICATION(" + theApplication.getIndex() + ") {ScriptFileRes=" + anIndex.intValue() + ";}}");
            theApplication.updateNodeFromPB();
        }
        return aResult;
    }

    /**
     * save Script for Script application
     *
     * @param theScript
     * @param thePath
     * @param theApplicationIndex
     * @return reply string
     */
    public String saveScript(String theScript, String thePath, int theApplicationIndex) {

        // The file name is fixed to app.ups here, whereas getFileName gives main.ups for
        // application index 1.
        String aResult = postFile(theScript, thePath, "app.ups", getNewPutParContent(thePath, "app.ups", 0));

        if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
            JSONObject aJsonObject = JSONObjectParser.INSTANCE.parseJSONString(aResult);
            JSONArray aComponentArray = (JSONArray) aJsonObject.get("RESULT");
            JSONObject anAppObject = (JSONObject) aComponentArray.get(0);
            Long anIndex = (Long) anAppObject.get("i");

            aResult = putData("{EDIT APPLICATION(" + theApplicationIndex + ") {ScriptFileRes=" + anIndex.intValue() + ";}}");
        }
        return aResult;
    }

    /**
     * Return the putpar string for posting an update of a file.
     *
     * @param theFileResIndex
     * @return The putpar content.
     */
    private StringBuilder getUpdatePutParContent(int theFileResIndex) {
        // Builds the putpar block that replaces an existing file resource. For index 8 it yields
        // the lines {, CMD FILERES(8) {, Cmd="UPDATE";, } and }, each ended by CRLF.
        StringBuilder aPutParContent = new StringBuilder();
        aPutParContent.append("{\r\n");
        aPutParContent.append("CMD FILERES(").append(theFileResIndex).append(") {\r\n");
        aPutParContent.append("Cmd=\"UPDATE\";\r\n");
        aPutParContent.append("}\r\n");
        aPutParContent.append("}\r\n");
        return aPutParContent;
    }

    /**
     * Return the putpar string for posting a new file
     *
     * @param thePath
     * @param theFilename
     * @param theFileDescription
     * @return The string
     */
    private StringBuilder getNewPutParContent(final String thePath, final String theFilename, int theFileDescription) {
        // Builds the putpar block that creates a new file resource. Name is the file name with
        // every slash removed, and FileName is the path followed by the file name. For path x/ and
        // file app.ugp this gives Name="app.ugp" and FileName="x/app.ugp". The trailing CRLF keeps
        // the next multipart boundary that postFile appends on its own line.
        StringBuilder aPutParContent = new StringBuilder();

        aPutParContent.append("{\r\n");
        aPutParContent.append("NEW FILERES {\r\n");
        aPutParContent.append("Name=\"").append(theFilename.replace("/", "")).append("\";\r\n");
        aPutParContent.append("Type=").append(theFileDescription).append(";\r\n");
        aPutParContent.append("FileName=\"").append(thePath).append(theFilename).append("\";\r\n");
        aPutParContent.append("}\r\n");
        aPutParContent.append("}\r\n");

        return aPutParContent;
    }

    /**
     * Sends logout=yes to streamer.fcgi and reads and discards any 200 body; it does not change
     * itsLoggedInStatus. The disconnect call is reached only when no exception occurs.
     */
    public void logout() {
        String anAdress = "";
        HttpURLConnection urlConnection = null;
        Logger.getLogger(ParameterBankIO.class.getName()).log(Level.INFO, "Logout");

        anAdress = WMultraBase.itsCodeBase + "../fcgi/streamer.fcgi?" + "logout=yes";

        try {
            URL anURL = new URL(anAdress);
            urlConnection = (HttpURLConnection) anURL.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.connect();

            if (urlConnection.getResponseCode() == 200) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));) {
                    StringBuilder builder = new StringBuilder(100);
                    String line;
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                }
            }
            urlConnection.disconnect();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.logout, Error logout: ", e);
        }
    }
    
    /**
     * Posts the domain, user name and password, each URL-encoded as UTF-8, as a form to /ws/login
     * under getIP. It reports success only for a 200 status. Any exception, including a null
     * connection returned by login, is logged and gives false.
     */
    public boolean loginToComprobo(String theDomain, String theUserName, String thePassword) {
        boolean loginOk = false;
        try {
            StringBuilder aData = new StringBuilder();

            theDomain = URLEncoder.encode(theDomain, "UTF-8");
            theUserName = URLEncoder.encode(theUserName, "UTF-8");
            thePassword = URLEncoder.encode(thePassword, "UTF-8");

            aData.append("httpDomain=").append(theDomain).append("&httpUsername=").append(theUserName).
                    append("&httpPassword=").append(thePassword);

            String aPostData = aData.toString();
            String anUrl = WMultraBase.getIP() + "/ws/login";
            HttpURLConnection anUrlConnection = login(anUrl, aPostData);
            if (anUrlConnection.getResponseCode() == 200) {
                loginOk = true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.loginToComprobo, {0}", e.toString());
            loginOk = false;
        }
        return loginOk;
    }
    

    /**
     * Posts the user name, password and optional language to /login.fcgi and decides success from
     * the Location header of the reply. It starts from true, so a reply without a Location header
     * counts as a successful login. Only a Location containing ?login=error, or an exception,
     * gives false. theLang is appended without encoding, and a null theLang ends in the catch
     * block and false.
     */
    public boolean postLogin(String theUserName, String thePassword, String theLang) throws InterruptedException {
        boolean loginOk = true;
        try {
            StringBuilder aData = new StringBuilder();

            theUserName = URLEncoder.encode(theUserName, "UTF-8");
            thePassword = URLEncoder.encode(thePassword, "UTF-8");

            aData.append("username=").append(theUserName).append("&password=").append(thePassword);

            if (!theLang.equals("")) {
                aData.append("&lang=").append(theLang);
            }

            // The fixed login field ends with CRLF, which becomes part of the posted body.
            aData.append("&login=Logga+in\r\n");

            String aPostData = aData.toString();
            String anUrl =  WMultraBase.getIP() + "/login.fcgi";

            HttpURLConnection anUrlConnection = login(anUrl, aPostData);
            // Header names are matched with startsWith, and the break leaves only the inner value
            // loop, so every header entry is still visited. The null key, which HttpURLConnection
            // uses for the status line, is skipped by the null check.
            for (Map.Entry<String, List<String>> anEntry : anUrlConnection.getHeaderFields().entrySet()) {
                for (String aValue : anEntry.getValue()) {
                    if (anEntry.getKey() != null && anEntry.getKey().startsWith("Location")) {
                        LOGGER.log(Level.INFO, "ParameterBankIO.postLogin: Location found");
                        if (aValue.contains("?login=error")) {
                            loginOk = false;
                            LOGGER.log(Level.INFO, "ParameterBankIO.postLogin: login error");
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.postLogin, {0}", e.toString());
            loginOk = false;
        }
        return loginOk;
    }

    /**
     * Shared by both login methods: posts the form body, reads and discards the reply body, and
     * returns the connection so the caller can inspect the status and headers. Redirects are
     * switched off so that a redirect's Location header stays readable. After an exception the
     * connection is still returned, or null if it was never opened.
     */
    private HttpURLConnection login(String theUrl, String thePostData) {

        HttpURLConnection anUrlConnection = null;
        try {
            anUrlConnection = (HttpURLConnection) new URL(theUrl).openConnection();
            anUrlConnection.setDoOutput(true);
            anUrlConnection.setDoInput(true);
            anUrlConnection.setInstanceFollowRedirects(false);
            anUrlConnection.setUseCaches(false);
            anUrlConnection.setRequestMethod("POST");
            anUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            anUrlConnection.setRequestProperty("charset", "utf-8");
            anUrlConnection.setRequestProperty("Content-Length", "" + Integer.toString(thePostData.getBytes().length));

            try (DataOutputStream anOutputStream = new DataOutputStream(anUrlConnection.getOutputStream());) {
                anOutputStream.write(thePostData.getBytes("utf-8"));
                anOutputStream.flush();
            }
            anUrlConnection.disconnect();

            BufferedReader aReader = new BufferedReader(new InputStreamReader(anUrlConnection.getInputStream()));
            StringBuilder builder = new StringBuilder(100);
            String aLine;
            while ((aLine = aReader.readLine()) != null) {
                builder.append(aLine);
            }
            aReader.close();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.login, {0}", e.toString());
        }
        return anUrlConnection;
    }

    /**
     * Uploads text as a two-part multipart form to upload.fcgi. The putpar part carries the
     * FILERES command from thePutParContent, and the userfile part carries the text itself.
     * thePath and theFilename are not read; the stored name is whatever the putpar block holds.
     * Returns the reply body, or the empty string when the URL or the I/O fails.
     */
    private String postFile(String theDataToBePosted, final String thePath, final String theFilename, StringBuilder thePutParContent) {
        String aResult = "";
        try {

            StringBuilder aData = new StringBuilder();

            // Each delimiter line must be the boundary value from the Content-Type header preceded
            // by two dashes, and the closing one must also end in two dashes. The header and these
            // lines therefore have to change together.
            aData.append("-----------------------------1234567890123\r\n");
            aData.append("Content-Disposition: form-data; name=\"putpar\"\r\n");
            aData.append("\r\n");
            aData.append(thePutParContent);
            aData.append("-----------------------------1234567890123\r\n");
            aData.append("Content-Disposition: form-data; name=\"userfile\"; filename=\"filename\"\r\n");
            aData.append("Content-Type: text/plain\r\n");
            aData.append("\r\n");
            aData.append(theDataToBePosted);
            aData.append("\r\n");
            aData.append("-----------------------------1234567890123--\r\n");

            String aPostData = aData.toString();
            String anUrl = WMultraBase.itsCodeBase + "../fcgi/upload.fcgi";
            HttpURLConnection anUrlConnection
                    = (HttpURLConnection) new URL(anUrl).openConnection();
            anUrlConnection.setDoOutput(true);
            anUrlConnection.setDoInput(true);
            anUrlConnection.setInstanceFollowRedirects(false);
            anUrlConnection.setUseCaches(false);
            anUrlConnection.setRequestMethod("POST");
            anUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------1234567890123");
            anUrlConnection.setRequestProperty("charset", "utf-8");
            anUrlConnection.setRequestProperty("Content-Length", "" + Integer.toString(aPostData.getBytes().length));

            try (DataOutputStream anOutputStream = new DataOutputStream(anUrlConnection.getOutputStream());) {
                anOutputStream.write(aPostData.getBytes("utf-8"));
                anOutputStream.flush();
            }
            anUrlConnection.disconnect();

            // The reply lines are joined without their line breaks and returned as the upload
            // result that the save methods pass to isNoError.
            BufferedReader aReader = new BufferedReader(new InputStreamReader(anUrlConnection.getInputStream()));
            StringBuilder builder = new StringBuilder(100);
            String aLine;
            while ((aLine = aReader.readLine()) != null) {
                builder.append(aLine);
            }
            aReader.close();
            aResult = builder.toString();
        } catch (MalformedURLException e) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.postFile{0}", e.toString());
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.postFile{0}", e.toString());
        }
        return aResult;
    }

    /**
     * Looks up the file resource named identifier_index.png, the name saveOverviewImage uploads,
     * and deletes the first match by its i field. For identifier Pump and index 5 the name is
     * Pump_5.png. When nothing matches or the reply does not parse, the lookup reply itself is
     * returned.
     */
    public String deleteOverviewImage(TreeObjectNode theApplication) {
        String aResult = getDataFromPB("FILERES{i;FileName=\"" + theApplication.getIdentifier()
                + "_" + theApplication.getIndex() + ".png\";}");
        JSONObject aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
        JSONArray anAppArray;

        if (aJSONNodeResult != null) {
            anAppArray = (JSONArray) aJSONNodeResult.get("FILERES");
            Iterator<JSONObject> iterator = anAppArray.iterator();
            if (iterator.hasNext()) {
                JSONObject aFileres = iterator.next();
                if (aFileres.containsKey("i")) {
                    Number aFileResIndex = (Number) aFileres.get("i");
                    aResult = putData("{DELETE FILERES(" + aFileResIndex.intValue() + ");}");
                }
            }
        }
        return aResult;
    }

    /**
     * Encodes the image as PNG in memory and uploads it through postImage. The stored name is
     * always identifier_index.png, so theFileName is not used and deleteOverviewImage can find the
     * file again. Returns the empty string when encoding fails.
     */
    public String saveOverviewImage(BufferedImage theImage, String thePath, String theFileName, TreeObjectNode theApplication) {
        String aResult = "";
        ByteArrayOutputStream byteImage = new ByteArrayOutputStream();
        try {
            ImageIO.write(theImage, "PNG", byteImage);
            aResult = postImage(byteImage, thePath, theApplication.getIdentifier()
                    + "_" + theApplication.getIndex() + ".png");
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.saveOverviewImage, Error when sending regulator image!", ex);
        }
        return aResult;
    }

    /**
     * Creates a visible overview named after the application, with the name placed between quotes
     * as given. It returns the index i from the reply, or -1 after reporting the error through
     * TextController.
     */
    public final int createOverview(TreeObjectNode theApplication) {
        String aResult = putData("{NEW OVERVIEW{AppIndex=" + theApplication.getIndex() + ";Visible=1;Name=\""
                + theApplication.getName() + "\";}}");
        if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
            JSONObject aJsonObject = JSONObjectParser.INSTANCE.parseJSONString(aResult);
            JSONObject aJSONFile = JSONObjectParser.INSTANCE.getJSONObjectFromResult(aJsonObject);
            Number anOverviewIndex = (Number) aJSONFile.get("i");
            return anOverviewIndex.intValue();
        } else {
            TextController.INSTANCE.addInfoText("Error creating Overview ", TextController.StatusType.ERROR);
            TextController.INSTANCE.addErrorText("Error creating Overview:  "
                    + JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
        }
        return -1;
    }

    /**
     * Adds one object to an overview; ResIndex is written only for an index above 0. For example,
     * parent 4, SYMBOL, resource 0 and props x send {NEW
     * OVERVIEWOBJECT{ParentOverview=4;ResType=109;PropString="x";}}. Errors are reported through
     * TextController and nothing is returned.
     */
    public final void createOverviewObject(int theParentOverviewIndex, OverviewObjectType theType, int theResIndex, String thePropString) {
        StringBuilder aQuery = new StringBuilder();
        String aResult;
        aQuery.append("{NEW OVERVIEWOBJECT{ParentOverview=").append(theParentOverviewIndex).append(";ResType=").append(theType.getType()).append(";");
        if (theResIndex > 0) {
            aQuery.append("ResIndex=").append(theResIndex).append(";");
        }
        aQuery.append("PropString=\"").append(thePropString).append("\";}}");
        aResult = putData(aQuery.toString());
        if (!JSONObjectParser.INSTANCE.isNoError(aResult)) {
            TextController.INSTANCE.addInfoText("Error creating Overview Object", TextController.StatusType.ERROR);
            TextController.INSTANCE.addErrorText("Error creating Overview:  Object"
                    + JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
        }
    }

    /**
     * Uploads PNG bytes as the userfile part of a multipart form, with a NEW FILERES of Type 2 in
     * the putpar part. The text header and footer are written around the raw image bytes, so the
     * binary data never passes through a String.
     */
    private String postImage(final ByteArrayOutputStream theImageToBePosted, final String thePath, final String theFilename) {

        byte[] anImageByteArray = theImageToBePosted.toByteArray();
        String aResult = "";
        try {
            StringBuilder aPreData = new StringBuilder();

            aPreData.append("-----------------------------1234567890123\r\n");
            aPreData.append("Content-Disposition: form-data; name=\"putpar\"\r\n");
            aPreData.append("\r\n");
            aPreData.append("{\r\n");
            aPreData.append("NEW FILERES {\r\n");
            aPreData.append("Name=\"").append(theFilename).append("\";\r\n");
            aPreData.append("Type=2;\r\n");
            aPreData.append("FileName=\"").append(thePath).append(theFilename).append("\";\r\n");
            aPreData.append("}\r\n");
            aPreData.append("}\r\n");
            aPreData.append("-----------------------------1234567890123\r\n");
            aPreData.append("Content-Disposition: form-data; name=\"userfile\"; filename=\"filename\"\r\n");
            aPreData.append("Content-Type: image/png\r\n");
            aPreData.append("\r\n");
            // writeBytes sends exactly one byte per char, so these char counts equal the bytes
            // written. Content-Length is therefore header plus image plus footer; for example, a
            // 300-char header and a 5000-byte image add 5300 to the footer length.
            int aPreDataLength = aPreData.length();

            StringBuilder aPostData = new StringBuilder();
            aPostData.append("\r\n");
            aPostData.append("-----------------------------1234567890123--\r\n");
            int aPostDataLength = aPostData.length();

            String anUrl = WMultraBase.itsCodeBase + "../fcgi/upload.fcgi";
            HttpURLConnection anUrlConnection
                    = (HttpURLConnection) new URL(anUrl).openConnection();
            anUrlConnection.setDoOutput(true);
            anUrlConnection.setDoInput(true);
            anUrlConnection.setInstanceFollowRedirects(false);
            anUrlConnection.setUseCaches(false);
            anUrlConnection.setRequestMethod("POST");
            anUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------1234567890123");
            anUrlConnection.setRequestProperty("charset", "utf-8");
            anUrlConnection.setRequestProperty("Content-Length", "" + Integer.toString(aPreDataLength + anImageByteArray.length + aPostDataLength));
            try (DataOutputStream anOutputStream = new DataOutputStream(anUrlConnection.getOutputStream());) {
                anOutputStream.writeBytes(aPreData.toString()); //Write header.
                anOutputStream.write(anImageByteArray);//Write image
                anOutputStream.writeBytes(aPostData.toString());//Write footer
                anOutputStream.flush();
            }

            anUrlConnection.disconnect();
            BufferedReader aReader = new BufferedReader(new InputStreamReader(anUrlConnection.getInputStream()));
            StringBuilder builder = new StringBuilder(100);
            String aLine;
            while ((aLine = aReader.readLine()) != null) {
                builder.append(aLine);
            }
            aReader.close();
            aResult = builder.toString();
        } catch (MalformedURLException e) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.postImage, MalformedURLException");
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "ParameterBankIO.postImage, IOException");
        }
        return aResult;
    }

    /**
     * The upload path is the node's identifier path; getNewPutParContent puts it in front of the
     * file name.
     */
    private String getPath(TreeObjectNode theTreeObjectNode) {
        return theTreeObjectNode.getIdentifierPath();
    }

    /**
     * Application index 1 gets main.ugp or main.ups, and every other index gets app.ugp or
     * app.ups.
     */
    private String getFileName(TreeObjectNode theTreeObjectNode, fileType theFileType) {
        switch (theFileType) {
            case GRAPH:
                return (theTreeObjectNode.getIndex() == 1) ? "main.ugp" : "app.ugp";
            case SCRIPT:
                return (theTreeObjectNode.getIndex() == 1) ? "main.ups" : "app.ups";
        }
        return "";
    }
}
