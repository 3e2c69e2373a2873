/*
 * Provides ready-made annotation instances that are resolved once, when the interface is
 * initialized.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.JadtFactory;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;

public interface Annotations {

    final class Util {
        /**
         * The annotation resolves first, so its type and added defaults exist before each
         * parameter looks up its property.
         */
        private static Annotation resolve(Annotation annotation) {
            annotation.resolve();
            for (AnnotationParameter parameter : annotation.getParameters()) {
                parameter.resolve();
            }
            return annotation;
        }
    }

    Annotation APEX_SFDC_ONLY_FALSE = Util.resolve(new Annotation(JadtFactory.annotationKeyValues(AnnotationTypeInfos.SFDC_ONLY.getApexName(), new String[]{"value", "false"})));

}
