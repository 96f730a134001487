/*
 * Runs a typed action against a view. Each subclass fixes the view class it needs and implements
 * execute. run passes the view through get, which checks and casts it, and calls execute only when
 * that cast succeeds. get reports a null or wrong-typed view through
 * ApplicationEx.getCurrent().shouldNotHappen and returns null rather than throwing. The nested
 * abstract classes preset the class for common widget types, so anonymous subclasses only supply
 * execute.
 */
package com.amazon.myhabit.viewquery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;

abstract class Operation<T extends View> {
    private Class<T> cls;

    Operation(Class<T> cls) {
        this.cls = cls;
    }

    /**
     * A null or mismatched view is reported inside get and then skipped, so run never passes null
     * to execute.
     */
    void run(View view) {
        T view2= get(view, cls);
        if (view2 != null) {
            execute(view2);
        }
    }

    /**
     * For example, a TextView checked against ImageView.class is reported as "View is not a
     * ImageView" and yields null.
     */
    static <T extends View> T get(View view, Class<T> cls) {
        T view2 = null;
        if (view == null) {
            ApplicationEx.getCurrent().shouldNotHappen("View is null, cannot perform " + cls.getSimpleName());
        } else if (!cls.isInstance(view)) {
            ApplicationEx.getCurrent().shouldNotHappen("View is not a " + cls.getSimpleName());
        } else {
            view2 = cls.cast(view);
        }
        return view2;
    }

    abstract void execute(T v);

    abstract static class ViewOperation extends Operation<View> {
        public ViewOperation() {
            super(View.class);
        }
    }

    abstract static class TextOperation extends Operation<TextView> {

        public TextOperation() {
            super(TextView.class);
        }
    }

    abstract static class ImageOperation extends Operation<ImageView> {

        public ImageOperation() {
            super(ImageView.class);
        }
    }

    abstract static class ViewGroupOperation extends Operation<ViewGroup> {

        public ViewGroupOperation() {
            super(ViewGroup.class);
        }
    }

    abstract static class AdapterOperation extends Operation<AdapterView> {

        AdapterOperation() {
            super(AdapterView.class);
        }
    }
}
