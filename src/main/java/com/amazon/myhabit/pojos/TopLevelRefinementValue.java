/*
 * Two-level refinement values: a top-level value owns a list of second-level child values, and
 * each child can point back to its supercategory. For a given Sale, either level can turn itself
 * into a ContentsOfBrowsableSummaryByExtension, built from a BrowsableCategory named after the
 * display name and keyed by ID. The top level also maps its children into that summary, while a
 * child passes null there.
 */
package com.amazon.myhabit.pojos;

import com.amazon.myhabit.browse.models.BrowsableCategory;
import com.amazon.myhabit.browse.models.Category;
import com.amazon.myhabit.browse.models.ContentsOfBrowsableSummary;
import com.amazon.myhabit.browse.models.ContentsOfBrowsableSummaryByExtension;
import com.amazon.myhabit.browse.models.RootCategory;
import com.amazon.myhabit.browse.models.Sale;
import com.amazon.myhabit.callbacks.Function1;
import com.amazon.myhabit.collections.MapElements;
import com.amazon.myhabit.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class TopLevelRefinementValue extends RefinementValue {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list so hasChildren works before any children are assigned.
	 */
	private List<SecondLevelRefinementValue> childValues = new ArrayList<SecondLevelRefinementValue>();
	private String binConstraint;
	
	/**
	 * Replaces the child list with the given reference.
	 */
	public void childValues(List<SecondLevelRefinementValue> newChildValues) {
		this.childValues = newChildValues;
	}
	
	public List<SecondLevelRefinementValue> getChildValues() {
		return childValues;
	}

	public String getBinConstraint() {
		return binConstraint;
	}

	public void setBinConstraint(String binConstraint) {
		this.binConstraint = binConstraint;
	}
	
	public BrowsableCategory<Sale> extractBrowsableCategory(final Sale sale) {
		return new BrowsableCategory<Sale>(new RootCategory(sale, new Category(this.getDisplayName())), getID());
	}
	
	/**
	 * The count comes from this value, and each child is converted with the same sale through
	 * allAsContentsOfBrowsableSummary.
	 */
	public ContentsOfBrowsableSummaryByExtension asContentsOfBrowsableSummary(final Sale sale) {
		return new ContentsOfBrowsableSummaryByExtension(
				extractBrowsableCategory(sale),
				getCount(),
				SecondLevelRefinementValue.allAsContentsOfBrowsableSummary(sale, getChildValues()));
	}

	@Override
	public boolean hasChildren() {
		return !getChildValues().isEmpty();
	}

	public static final class SecondLevelRefinementValue extends RefinementValue {

		private TopLevelRefinementValue supercategory;

		public BrowsableCategory<Sale> extractBrowsableCategory(final Sale sale) {
			return new BrowsableCategory<Sale>(new RootCategory(sale, new Category(this.getDisplayName())), getID());
		}

		public ContentsOfBrowsableSummaryByExtension asContentsOfBrowsableSummary(final Sale sale) {
			return new ContentsOfBrowsableSummaryByExtension(
					extractBrowsableCategory(sale),
					getCount(),
					null);
		}
		
		/**
		 * Maps each child through asContentsOfBrowsableSummary with the shared sale.
		 */
		public static List<ContentsOfBrowsableSummary> allAsContentsOfBrowsableSummary(
				final Sale sale, List<SecondLevelRefinementValue> childValues) {
			return MapElements.mapAll(childValues, new Function1<SecondLevelRefinementValue, ContentsOfBrowsableSummary>() {
				@Override
				public ContentsOfBrowsableSummaryByExtension call(SecondLevelRefinementValue childValue) {
					return childValue.asContentsOfBrowsableSummary(sale);
				}
			});
		}
		
		public TopLevelRefinementValue getSupercategory() {
			return supercategory;
		}

		public void setSupercategory(TopLevelRefinementValue supercategory) {
			this.supercategory = supercategory;
		}

		@Override
		public boolean hasChildren() {
			return false;
		}

		@Override
		public boolean equals(Object obj) {
			// super.equals already requires the same class, so thanks to the short-circuit && the
			// cast runs only when obj is a SecondLevelRefinementValue. Children with the same ID
			// under different supercategories are unequal. hashCode is inherited and ignores
			// supercategory, which stays consistent because equal children share class and ID.
			return super.equals(obj) &&
				Util.safeEquals(supercategory, ((SecondLevelRefinementValue) obj).supercategory);
		}
	}
}
