package apex.jorje.semantic.ast.context;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;

/**
 * Where the modifiers and annotations of the element being emitted go: set() names the class or
 * field they belong to, and the first value written opens one annotation on it that collects them
 * all; unset() closes it.
 */
public class AnnotationVisitor {
    /**
     * Descriptor of the annotation that carries an element's modifiers and annotations.
     */
    static final String DESCRIPTOR = "Lapex/Modifiers;";

    private VisitorContext context;

    public VisitorContext get() {
        // Valid only between set() and unset().
        assert context != null : "no class or field to write modifiers into";
        return context;
    }

    public void set(final ClassVisitor classVisitor) {
        set(new VisitorContext() {
            @Override
            org.objectweb.asm.AnnotationVisitor create() {
                // true makes the annotation visible at run time.
                return classVisitor.visitAnnotation(DESCRIPTOR, true);
            }
        });
    }

    public void set(final FieldVisitor fieldVisitor) {
        set(new VisitorContext() {
            @Override
            org.objectweb.asm.AnnotationVisitor create() {
                return fieldVisitor.visitAnnotation(DESCRIPTOR, true);
            }
        });
    }

    private void set(VisitorContext context) {
        // One element at a time: unset() must close the previous element before set() names the
        // next.
        assert this.context == null : "modifiers of another element are still being written";
        this.context = context;
    }

    public void unset() {
        // An element that wrote nothing opened no annotation, so there is none to end.
        if (context != null && context.annotationVisitor != null) {
            context.annotationVisitor.visitEnd();
        }
        // Cleared even then, so the next set() passes its check.
        context = null;
    }

    /**
     * The annotation of one element, opened on first use so that an element with nothing to write
     * gets none.
     */
    public abstract static class VisitorContext {
        private org.objectweb.asm.AnnotationVisitor annotationVisitor;

        abstract org.objectweb.asm.AnnotationVisitor create();

        public org.objectweb.asm.AnnotationVisitor getAnnotationVisitor() {
            // Opened on first use and reused afterwards, so all values of the element share one
            // annotation.
            if (annotationVisitor == null) {
                annotationVisitor = create();
            }
            return annotationVisitor;
        }

        /**
         * The developer name written with the modifiers; elements emitted here carry none.
         */
        public String getDeveloperName() {
            return null;
        }
    }
}
