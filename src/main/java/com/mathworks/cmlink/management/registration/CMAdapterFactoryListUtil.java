/*
 * Finds which registered adapter factories treat a directory as their sandbox, asking the
 * filtered, sorted list from SingletonCMAdapterFactoryList. The lookup by class name runs that
 * full search first and then matches on the name.
 */
package com.mathworks.cmlink.management.registration;

import com.mathworks.cmlink.util.CMAdapterFactoryDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class CMAdapterFactoryListUtil {

    private CMAdapterFactoryListUtil() {}

    public static InternalCMAdapterFactory findFactoryForDirectory(String factoryClassName, File dirToLookAt) {
        for (InternalCMAdapterFactory adapterFactory:findAllFactoriesForDirectory(dirToLookAt)) {
            // The factories here are CMAdapterFactoryQueued wrappers, so the name is taken from
            // the class given by CMAdapterFactoryDecorator.getBaseClass rather than from the
            // factory's own class.
            String factoryClass = CMAdapterFactoryDecorator.getBaseClass(adapterFactory).getName();
            if (factoryClass.equals(factoryClassName)) {
                return adapterFactory;
            }
        }
        // Null when no sandbox factory has that class name, which includes a null or missing
        // directory.
        return null;
    }

    public static Collection<InternalCMAdapterFactory> findAllFactoriesForDirectory(File dirToLookAt) {
        Collection<InternalCMAdapterFactory> foundFactories = new ArrayList<InternalCMAdapterFactory>();
        //a null or nonexistent directory yields no factories
        if (dirToLookAt != null && dirToLookAt.exists()) {
            CMAdapterFactoryList factoryList = SingletonCMAdapterFactoryList.getInstance();
            for (InternalCMAdapterFactory factory : factoryList.getFactories()) {
                if (factory.isDirSandboxForThisAdapter(dirToLookAt)) {
                    foundFactories.add(factory);
                }
            }
        }
        return foundFactories;
    }
}
