/*
 * Turns collections into lists or keyed maps by applying a caller-supplied function to each
 * element, keeping the source iteration order.
 */
package com.amazon.myhabit.collections;

import com.amazon.myhabit.callbacks.Function1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class MapElements {
	public static <TInput, TOutput> List<TOutput> map(Collection<TInput> collectionToMap, Function1<TInput, TOutput> mapping) {
		// Presized to the input size, since each input adds exactly one output.
		final List<TOutput> mappedElements = new ArrayList<TOutput>(collectionToMap.size());
		for(TInput element : collectionToMap) {
			mappedElements.add(mapping.call(element));
		}
		return mappedElements;
	}

	public static <TKey, TValue> Map<TKey, TValue> mapByExtractingKey(
			Collection<TValue> elementsToMap,
			Function1<TValue, TKey> extractKey) {

		// LinkedHashMap keeps first-insertion key order. A repeated key keeps its position but
		// takes the later value: a1, b, a2 keyed by letter give {a=a2, b=b}.
		final Map<TKey, TValue> mappedElements = new LinkedHashMap<TKey, TValue>();
		for(final TValue element : elementsToMap) {
			mappedElements.put(extractKey.call(element), element);
		}
		return mappedElements;
	}
	
	/**
	 * @return list of mapSourceElementToTargetElement applied to all elements of sourceElements
	 */
	public static <TSourceElement, TTargetElement> List<TTargetElement> mapAll(
			List<TSourceElement> sourceElements,
			Function1<TSourceElement, TTargetElement> mapSourceElementToTargetElement) {
		// Unlike map, this list starts at the default capacity, and addAllTo does the appending.
		final List<TTargetElement> targetElements = new ArrayList<TTargetElement>();
		addAllTo(sourceElements, mapSourceElementToTargetElement, targetElements);
		return targetElements;
	}

	/**
	 * Appends one mapped element per source element to the end of targetElements, which it
	 * mutates.
	 */
	private static <TSourceElement, TTargetElement> void addAllTo(
			List<TSourceElement> sourceElements,
			Function1<TSourceElement, TTargetElement> mapSourceElementToTargetElement,
			List<TTargetElement> targetElements) {

		for(TSourceElement sourceElement : sourceElements) {
			targetElements.add(mapSourceElementToTargetElement.call(sourceElement));
		}
	}
}
