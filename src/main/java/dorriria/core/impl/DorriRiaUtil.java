/*
 * Static helpers shared by the core. They hold the declaration and build file names for components
 * and modules, map element types to those names, and detect a directory's type from its meta
 * folder. Other helpers wrap XML parsing, head-revision lookup and configuration-expression
 * parsing so that failures surface as DorriRiaException, with the offending input in the message.
 * configureProperties ties the expression pieces together: a property is kept only if its
 * expression evaluates true against the given configuration set.
 */
package dorriria.core.impl;

import dorriria.api.common.ElementType;
import dorriria.api.common.Scope;
import dorriria.api.plugin.IPropertyMap;
import dorriria.api.repo.AbstractSourceRepository;
import dorriria.api.repo.IRepository;
import dorriria.api.repo.RepositoryPluginException;
import dorriria.core.conf.ConfExpr;
import dorriria.core.conf.ConfExprException;
import dorriria.core.conf.ConfMapping;
import dorriria.core.conf.ConfSet;
import dorriria.core.conf.Parser;
import dorriria.core.util.DorriRiaException;
import dorriria.core.util.PathJanitor;
import dorriria.util.FileUtil;
import dorriria.xml.Xml;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class DorriRiaUtil {
    
    /**
     * These four names are also keys of the file-name-to-root-class table that Xml uses when
     * deserializing.
     */
    public static final String FILENAME_CMP_DECL        = "component.xml";
    public static final String FILENAME_CMP_BUILD       = "component-assembly.xml";
    public static final String FILENAME_MOD_DECL        = "module.xml";
    public static final String FILENAME_MOD_BUILD       = "module-build.xml";

    /**
     * Plugin failures become DorriRiaException carrying the repository URI.
     */
    public static String getHeadRevision(AbstractSourceRepository repo) throws DorriRiaException {
        try {
            return repo.getHeadRevision();
        } catch (RepositoryPluginException e) {
            throw DorriRiaException.wrapPluginException("Could not fetch head revision of '" + repo.getUri() + "'", e);
        }
    }
    
    /**
     * Every exception from deserialization is reported as the display path plus the exception
     * message. That covers an unknown file name, a missing or unsupported version attribute, and
     * malformed XML.
     */
    public static Xml parseXml(PathJanitor pathJanitor, File f) throws DorriRiaException {
        try {
            return Xml.deserialize(f);
        } catch (Exception e) {
            throw DorriRiaException.newProblem(pathJanitor.formatAsDisplayPath(f) + " : " + e.getMessage());
        }
    }
    
    /**
     * Non-source repositories, and source repositories whose filter is null, both get
     * FILEFILTER_ALL, so a null filter is never returned.
     */
    public static FileFilter getFileFilter(IRepository repo) {
        if (!(repo instanceof AbstractSourceRepository)) return FileUtil.FILEFILTER_ALL;
        
        AbstractSourceRepository srepo = (AbstractSourceRepository) repo;
        FileFilter filter = srepo.getFileFilter();
        if (filter == null) filter = FileUtil.FILEFILTER_ALL;
        return filter;
    }

    /**
     * Only component and module have declaration file names. Any other type throws Error, not
     * DorriRiaException.
     */
    public static String elementType2xmlName(ElementType elementType) {
        switch (elementType) {
        case component:
            return DorriRiaUtil.FILENAME_CMP_DECL;
        case module:
            return DorriRiaUtil.FILENAME_MOD_DECL;
        default:
        }
        throw new Error("!");
    }

    /**
     * Same contract as elementType2xmlName, but it maps to the build file names; any other type
     * also throws Error.
     */
    public static String elementType2buildXmlName(ElementType elementType) {
        switch (elementType) {
        case component:
            return DorriRiaUtil.FILENAME_CMP_BUILD;
        case module:
            return DorriRiaUtil.FILENAME_MOD_BUILD;
        default:
        }
        throw new Error("!");
    }

    /**
     * Checks meta/component.xml before meta/module.xml, so a directory holding both is treated as
     * a component. Only regular files count, so a directory with either name is ignored.
     */
    public static ElementType determineElementType(File directory) throws DorriRiaException {
        File metaDir = new File(directory, "meta");
        if (new File(metaDir, FILENAME_CMP_DECL).isFile()) return ElementType.component;
        if (new File(metaDir, FILENAME_MOD_DECL).isFile()) return ElementType.module;
        throw DorriRiaException.newProblem("Not an dorriria directory: " + FileUtil.canonicalFile(directory));
    }

    /**
     * Falls back to default_ only when Scope.get finds no match for the name.
     */
    public static Scope getScope(String name, Scope default_) {
        Scope found = Scope.get(name);
        
        if (found == null) return default_;
        return found;
    }

    /**
     * A null mapping yields ConfMapping.EMPTY.
     */
    public static ConfMapping parseMapping(String mapping) throws DorriRiaException {
        return parseMapping(mapping, ConfMapping.EMPTY);
    }
    
    public static ConfMapping parseMapping(String mapping, ConfMapping default_) throws DorriRiaException {
        // Null returns the default without parsing. Only parser errors are converted, and the
        // message keeps the raw mapping text.
        if (mapping == null) return default_;
        try {
            return Parser.parseConfMapping(mapping);
        } catch (ConfExprException e) {
            throw DorriRiaException.newProblem("Invalid mapping '" + mapping + "' - " + e.getMessage());
        }
    }
    
    public static ConfExpr parseConfExpr(String expr) throws DorriRiaException {
        try {
            return Parser.parseConfExpr(expr);
        } catch (ConfExprException e) {
            throw DorriRiaException.newProblem("Invalid expr '" + expr + "' - " + e.getMessage());
        }
    }
    
    /**
     * Parses the expression anew on every call; nothing is cached between calls.
     */
    public static boolean evaluateConfExpr(String expr, ConfSet confs) throws DorriRiaException {
        return parseConfExpr(expr).evaluate(confs);
    }

    public static ConfSet parseConfSet(String confSet) throws DorriRiaException {
        try {
            return Parser.parseConfSet(confSet);
        } catch (ConfExprException e) {
            throw DorriRiaException.newProblem("Invalid mapping '" + confSet + "' - " + e.getMessage());
        }
    }
    
    /**
     * Mutates and returns the given map. Properties are visited in list order, and each property's
     * confs expression is parsed and evaluated against the configuration; only matching ones are
     * put.
     */
    public static IPropertyMap configureProperties(IPropertyMap r, ConfSet configuration, List<Xml.Property> propList) throws DorriRiaException {
        for (Xml.Property p : propList) {
            if (evaluateConfExpr(p.confs, configuration)) r.put(p.key, p.getValue());
        }
        return r;
    }
    
}
