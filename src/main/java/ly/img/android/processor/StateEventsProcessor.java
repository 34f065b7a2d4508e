package ly.img.android.processor;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;

/**
 * Module lookups that OnEventsProcessor makes.
 */
public class StateEventsProcessor {

    /**
     * @return the package of the round's {@code BuildConfig}, which the Android build writes into the module's main package, or null.
     */
    public static String getMainPackage(RoundEnvironment roundEnvironment) {
        for (Element rootElement : roundEnvironment.getRootElements()) {
            // Only a BuildConfig directly in a package counts; the first in root-element order
            // wins.
            if (rootElement.getSimpleName().contentEquals("BuildConfig") && rootElement.getEnclosingElement() instanceof PackageElement) {
                return ((PackageElement) rootElement.getEnclosingElement()).getQualifiedName().toString();
            }
        }
        return null;
    }

    /**
     * @return each type {@code <P>.<subPackage>.<className>} that exists, for the package P of every root element and its parent packages.
     */
    public static Set<TypeElement> searchClassSource(ProcessingEnvironment processingEnv, RoundEnvironment roundEnvironment, String subPackage, String className) {
        // Keeps the order of discovery and drops a type found from several roots.
        Set<TypeElement> classes = new LinkedHashSet<>();
        Set<String> searchedPackages = new HashSet<>();
        for (Element rootElement : roundEnvironment.getRootElements()) {
            String packageName = processingEnv.getElementUtils().getPackageOf(rootElement).getQualifiedName().toString();
            // a package searched before had its parents searched too
            while (!packageName.isEmpty() && searchedPackages.add(packageName)) {
                // For root package com.example.app this tries
                // com.example.app.<subPackage>.<className>, then
                // com.example.<subPackage>.<className>, then com.<subPackage>.<className>.
                TypeElement typeElement = processingEnv.getElementUtils().getTypeElement(packageName + "." + subPackage + "." + className);
                if (typeElement != null) {
                    classes.add(typeElement);
                }
                // After the top-level package the name becomes empty, so the default package is
                // never searched.
                packageName = packageName.contains(".") ? packageName.substring(0, packageName.lastIndexOf('.')) : "";
            }
        }
        return classes;
    }
}
