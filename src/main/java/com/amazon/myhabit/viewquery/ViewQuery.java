package com.amazon.myhabit.viewquery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.utils.StringUtil;

import java.lang.ref.WeakReference;

/**
 * A convenient wrapper around a View to perform common actions against it and its children.
 * Use this class to avoid having to do explicit casting to types in calls involving your Activities views.
 */
public class ViewQuery {

    private static final int INITIAL_CACHE_SIZE = 8;

    private View view;
    private SparseArray<WeakReference<ViewQuery>> cachedQueries;

    /**
     * Constructs a ViewQuery from a root Activity.
     * This Activity should be the main activity for a View.
     *
     * @param root
     *            root the Activity.
     */
    public ViewQuery(Activity root) {
        // This is the activity's content frame, which sits below any window decoration.
        this(root.findViewById(android.R.id.content));
    }

    /**
     * Creates a ViewQuery using the root view.
     * @param rootView the root view for the query.
     */
    public ViewQuery(View rootView) {
        this.view = rootView;
        // Each child query is only held weakly, so one that no caller still holds can be
        // collected, and find then builds it again.
        this.cachedQueries = new SparseArray<WeakReference<ViewQuery>>(INITIAL_CACHE_SIZE);
    }

    /**
     * @return the underlying view for this ViewQuery
     */
    public View get() {
        return view;
    }

    /**
     * Returns the view cast to the passed class type.
     * NULL is returned of the view is null or not an instance of the passed type.
     *
     * @param cls
     *            The class of the cast operation
     * @return
     *         The cast View.
     */
    public <T extends View> T get(Class<T> cls) {
        return Operation.get(view, cls);
    }

    /**
     * Returns a ViewQuery for a view. This query is the direct
     * result of calling the Android {@link View#findViewById} method on the backing View.
     * <p/>
     * Results are cached per view id through weak references. If the backing view is null,
     * the returned ViewQuery also has a null view.
     *
     * @param viewId
     *            The ID of the view to query.
     * @return A ViewQuery result for the backing view matching the view id supplied.
     */
    public ViewQuery find(int viewId) {
        WeakReference<ViewQuery> cachedQueryRef = this.cachedQueries.get(viewId);
        // The reference can be present while its target has already been collected, so both cases
        // end up rebuilding the query.
        ViewQuery cachedQuery = (cachedQueryRef == null) ? null : cachedQueryRef.get();
        if (cachedQuery == null) {
            if (this.view == null) {
                // A query with a null view still caches a child with a null view, so chained calls
                // keep going and every operation on them only reports through shouldNotHappen.
                cachedQuery = new ViewQuery(view);
            } else {
                // findViewById runs only on a cache miss, so a view that is later swapped under
                // the same id keeps returning the old wrapper while the cached query is still
                // alive.
                cachedQuery = new ViewQuery(this.view.findViewById(viewId));
            }
            this.cachedQueries.put(viewId, new WeakReference<ViewQuery>(cachedQuery));
        }
        return cachedQuery;
    }

    /**
     * Sets an OnClickListener on a view
     *
     * @param listener
     *            The listener for the click event.
     */
    public ViewQuery onClick(final View.OnClickListener listener) {
        return run(new Operation.ViewOperation() {
            @Override
            void execute(View view) {
                view.setOnClickListener(listener);
            }
        });
    }

    /**
     * Sets a view as gone or not gone.
     *
     * @param isGone
     *            A boolean stating whether the view is gone or not.
     */
    public ViewQuery gone(final boolean isGone) {
        return run(new Operation.ViewOperation() {
            @Override
            void execute(View view) {
                // Passing false always makes the view VISIBLE, even one that was INVISIBLE before.
                view.setVisibility(isGone ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Sets a view as invisible or visible.
     *
     * @param isInvisible
     *            A boolean stating whether the view is invisible or visible.
     */
    public ViewQuery invisible(final boolean isInvisible) {
        return run(new Operation.ViewOperation() {
            @Override
            void execute(View view) {
                // Passing false always makes the view VISIBLE, even one that was GONE before.
                view.setVisibility(isInvisible ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    /**
     * Adds a child view to this view
     *
     * @param childView
     *            The view enclosed by the current view.
     */
    public ViewQuery addChild(final View childView) {
        return run(new Operation.ViewGroupOperation() {
            @Override
            void execute(ViewGroup view) {
                view.addView(childView);
            }
        });
    }

    /**
     * Adds the child view at the specified index
     *
     * @param childView
     *            The view being added.
     * @param index
     *            The index at which the view is added; a negative index is reported and ignored.
     */
    public ViewQuery addChild(final View childView, final int index) {
        return run(new Operation.ViewGroupOperation() {
            @Override
            void execute(ViewGroup view) {
                if (index < 0) {
                    // Indexes past the child count are not checked here and go straight to
                    // addView.
                    ApplicationEx.getCurrent().shouldNotHappen("invalid index to insert child %s", index);
                } else {
                    view.addView(childView, index);
                }
            }
        });
    }

    /**
     * Sets the src attribute of an image view.
     *
     * @param drawableId
     *            The id of the drawable resource
     */
    public ViewQuery image(final int drawableId) {
        return run(new Operation.ImageOperation() {
            @Override
            void execute(ImageView view) {
                view.setImageResource(drawableId);
            }
        });
    }

    /**
     * Sets a {@link Bitmap} for an ImageView.
     *
     * @param b
     *            The {@link Bitmap}
     */
    public ViewQuery image(final Bitmap b) {
        return run(new Operation.ImageOperation() {
            @Override
            void execute(ImageView view) {
                view.setImageBitmap(b);
            }
        });
    }

    /**
     * Sets the text of the field based on the string resource
     * referenced by stringId. The string is passed through
     * {@link StringUtil#getDisplayString} before being displayed.
     *
     * @param stringId
     *            The string resource Id.
     */
    public ViewQuery text(final int stringId) {
        return run(new Operation.TextOperation() {
            @Override
            void execute(TextView view) {
                view.setText(StringUtil.getDisplayString(stringId));
            }
        });
    }

    /**
     * Sets the text of the field based on a {@link CharSequence}.
     *
     * @param charSequence
     *            The charSequence
     */
    public ViewQuery text(final CharSequence charSequence) {
        return run(new Operation.TextOperation() {
            @Override
            void execute(TextView view) {
                view.setText(charSequence);
            }
        });
    }

    /**
     * Sets the adapter to an AdapterView.
     *
     * @param adapter
     *            The adapter to be set on the view.
     */
    public ViewQuery adapter(final Adapter adapter) {
        return run(new Operation.AdapterOperation() {
            @Override
            void execute(AdapterView view) {
                view.setAdapter(adapter);
            }
        });
    }

    /**
     * Check if the current view is visible.
     *
     * @return
     *         A boolean if the view is visible or not; false if the view is null.
     */
    public boolean isVisible() {
        boolean visible = false;
        if (view == null) {
            ApplicationEx.getCurrent().shouldNotHappen("no view for isVisible()");
        } else {
            // INVISIBLE and GONE both count as not visible. Only the view's own flag is read, so a
            // view inside a hidden parent can still report true.
            visible = View.VISIBLE == this.view.getVisibility();
        }

        return visible;
    }

    /**
     * Runs an Operation against the underlying view.
     * The operation is only executed if the view is of the operation's type.
     *
     * @param operation
     *            The operation to be run.
     */
    private <T extends View> ViewQuery run(Operation<T> operation) {
        // run always returns this, so calls can be chained whether or not the operation ran.
        operation.run(view);
        return this;
    }
}
