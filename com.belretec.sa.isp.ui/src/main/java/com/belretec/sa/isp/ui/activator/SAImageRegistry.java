/*
 * Collects the plugin's icon and overlay names in a static list while the class initialises, and
 * registers them with the image registry when initialize runs. Each constant's value is the file
 * name, which also serves as its registry key.
 */
package com.belretec.sa.isp.ui.activator;

import com.belretec.ui.jface.AbstractImageRegistry;

import java.util.LinkedList;

import org.eclipse.core.runtime.Plugin;

public class SAImageRegistry extends AbstractImageRegistry
{
    /**
     * This field is declared before the constants, so it is initialised first; static initialisers
     * run in textual order, and registerImage would fail on a null list otherwise.
     */
    private static LinkedList<Object[]> fStore = new LinkedList<Object[]>();
    
    SAImageRegistry(Plugin plugin)
    {
        super(plugin);
    }

    /**
     * Adds a three-element entry of directory, file name and key, with the key equal to the file
     * name, and returns that key.
     */
    private static String registerImage(String dir, String name)
    {
        fStore.add(new Object[]{ dir, name, name });
        return name;
    }

    public static final String ICON_Include =
            registerImage("obj16", "include.gif");

    public static final String ICON_Includes =
        registerImage("obj16", "includes.gif");

    public static final String ICON_Unresolvable =
        registerImage("obj16", "unresolvable_incl.gif");

    public static final String ICON_Ambiguous =
            registerImage("obj16", "ambig_incl.gif");

    public static final String ICON_Unambiguous =
            registerImage("obj16", "unambig_incl.gif");

    public static final String OVERLAY_private =
        registerImage("ovr16", "private.gif");

    public static final String OVERLAY_modified =
        registerImage("ovr16", "modified_elem.gif");

    @Override
    public void initialize()
    {
        for (Object[] e : fStore)
        {
            // Three-element entries name a local image; any other entry is read as four elements
            // of plugin, directory array, file name and key for an external image.
            if (e.length == 3)
            {
                String dir  = (String) e[0];
                String name = (String) e[1];
                String key  = (String) e[2];

                localImage(key, dir, name);
            }
            else
            {
                String plugin = (String) e[0];
                String[] dirs = (String[]) e[1];
                String name   = (String) e[2];
                String key    = (String) e[3];

                externalImage(key, plugin, dirs, name);
            }
        }
    }

}
