/*
 * Logs an exception with labelled context values and reports its message as an error status text,
 * hiding any progress window first. The class name is taken from the enclosing class of the given
 * object, so for a top-level object getEnclosingClass gives null and the NullPointerException
 * branch logs only a short line.
 */
package se.ixtetia.wmultra.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.ixtetia.wmultra.ixtetia_controllers.ProgressWindowController;
import se.ixtetia.wmultra.ixtetia_controllers.TextController;

public enum ExceptionHandler {

  INSTANCE;

  public void presentException(Object theObject, String theErrorMsg, Exception e) {
    presentException(theObject, theErrorMsg, e, "");
  }

  public void presentException(Object theObject, String theErrorMsg, Exception e, String theArgumenNames, Object... theArguments) {
    try {
      // Get the class name from the enclosing class of the given object
      Class<?> aClass = theObject.getClass();
      Class<?> anEnclosingClass = aClass.getEnclosingClass();
      String aClassName = anEnclosingClass.getName() + ": ";
      ProgressWindowController.INSTANCE.hideProgressWindow();
      List<String> anArgumentNameArray = new ArrayList<>();
      anArgumentNameArray.add("Exception message");
      anArgumentNameArray.add("Stacktrace");
      List<Object> anArgumentArray = new ArrayList<>();
      anArgumentArray.add(e.getMessage());
      anArgumentArray.add(e);
      // The default empty string splits into one empty name; all extra arguments go in as a single
      // list entry after the message and exception.
      String[] anArgNames = theArgumenNames.split(",");
      anArgumentNameArray.addAll(Arrays.asList(anArgNames));
      anArgumentArray.add(Arrays.asList(theArguments));
      IxtetiaLogger.logError(aClassName + theErrorMsg, e.getStackTrace(), anArgumentNameArray, anArgumentArray);
      TextController.INSTANCE.addInfoText(theErrorMsg, TextController.StatusType.ERROR);
    }
    catch (SecurityException sx) {
      IxtetiaLogger.logError("ExceptionHandler, SecurityException (" + theErrorMsg + ")", sx.getStackTrace(), new String[0]);
    }
    catch (NullPointerException ex) {
      IxtetiaLogger.logError("ExceptionHandler, NullPointerException (" + theErrorMsg + ")", ex.getStackTrace(), new String[0]);
    }
  }
}
