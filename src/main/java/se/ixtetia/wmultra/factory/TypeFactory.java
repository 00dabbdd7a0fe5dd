/*
 * Keeps one shared instance of each factory in static fields, all created by createFactorys; the
 * getters return null until that has run. getObjectFactory picks a factory by the end of the type
 * name: APPLICATION and REGULATOR select those factories, and any other type the component
 * factory.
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
    
    public static DialogFactory getDialogFactory() {
        return itsDialogFactory;
    }
    
    public static AbstractObjectFactory getObjectFactory(String theObjectType) {
        AbstractObjectFactory aFactory;
        if(theObjectType.endsWith("APPLICATION")) 
            aFactory = itsAppFactory;
        else if (theObjectType.endsWith("REGULATOR"))
            aFactory = itsRegulatorFactory;
        else 
            aFactory = itsCompFactory;
        return aFactory;
    }    
    
}
