/*
 * Renders each model through one ViewWriter chosen by its enum view type. The lookup uses a map
 * passed in directly or built from two or three type and writer pairs. The number of view types it
 * reports is the size of that map.
 */
package com.amazon.myhabit.ui;

import android.view.View;
import android.view.ViewGroup;

import com.amazon.myhabit.print.MapPrinter;

import java.util.HashMap;
import java.util.Map;

public abstract class DefaultTypeBasedViewWriter<TViewType extends Enum<?>, TModel> extends TypeBasedViewWriter<TViewType, TModel> {
  private final Map<TViewType, ViewWriter<TModel>> mapping;

  public DefaultTypeBasedViewWriter(final Map<TViewType, ViewWriter<TModel>> mapping) {
    this.mapping = mapping;
  }

  public DefaultTypeBasedViewWriter(final TViewType type1, final ViewWriter<TModel> viewWriter1, final TViewType type2, final ViewWriter<TModel> viewWriter2) {
    this.mapping = new HashMap<TViewType, ViewWriter<TModel>>();
    mapping.put(type1, viewWriter1);
    // If the same type is passed twice, the later writer replaces the earlier one and the type
    // count drops by one.
    mapping.put(type2, viewWriter2);
  }

  public DefaultTypeBasedViewWriter(final TViewType type1, final ViewWriter<TModel> viewWriter1, final TViewType type2, final ViewWriter<TModel> viewWriter2,
      final TViewType type3, final ViewWriter<TModel> viewWriter3) {
    mapping = new HashMap<TViewType, ViewWriter<TModel>>();
    mapping.put(type1, viewWriter1);
    mapping.put(type2, viewWriter2);
    mapping.put(type3, viewWriter3);
  }

  @Override
  public View getView(final View viewToConvert, final TViewType viewType, final TModel model, final ViewGroup parent) {
    final ViewWriter<TModel> viewWriter = mapping.get(viewType);
    // A type with no writer is a hard error, and the message lists the supported mapping.
    if(viewWriter == null) {
      throw new RuntimeException(String.format("View writer was asked to get a view of type: %s for viewToConvert: %s model: %s in parent: %s yet the supported types are: %s", viewType, viewToConvert,
          model, parent, MapPrinter.print(mapping)));
    }
    return viewWriter.getView(viewToConvert, model, parent);
  }

  @Override
  public int getViewTypesCount() {
    // Counts distinct keys only, so each type returned for a model must be one of these keys.
    return mapping.size();
  }
}
