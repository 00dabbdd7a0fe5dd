/*
 * Holds one static instance of each factory and picks the object factory for a type from the
 * ending of its name. createFactorys must run before setupFactorys, and both before any getter, or
 * the fields are still null.
 */
package se.ixtetia.wmultra.factory;

public class TypeFactory {

    private static AbstractObjectFactory itsAppFactory;
    private static AbstractObjectFactory itsCompFactory;
    private static DialogFactory itsDialogFactory;
    private static RegulatorFactory itsRegulatorFactory;

    public static void createFactorys() {
        itsAppFactory = new ApplicationFactory();
        itsCompFactory = new ComponentFactory();
        itsDialogFactory = new DialogFactory();
        itsRegulatorFactory = new RegulatorFactory();
    }

    public static void setupFactorys() {
        itsAppFactory.setup();
        itsCompFactory.setup();
        itsDialogFactory.setup();
        itsRegulatorFactory.setup();
    }

    public static DialogFactory getDialogFactory() {
        return itsDialogFactory;
    }

    public static AbstractObjectFactory getObjectFactory(String theObjectType) {
        AbstractObjectFactory aFactory;
        // The suffix decides: "X_APPLICATION" gets the application factory, "X_REGULATOR" the
        // regulator factory, and anything else the component factory; a null type throws.
        if (theObjectType.endsWith("APPLICATION")) {
            aFactory = itsAppFactory;
        } else if (theObjectType.endsWith("REGULATOR")) {
            aFactory = itsRegulatorFactory;
        } else {
            aFactory = itsCompFactory;
        }
        return aFactory;
    }

}
