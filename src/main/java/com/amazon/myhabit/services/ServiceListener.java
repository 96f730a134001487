package com.amazon.myhabit.services;

/** Use {@link BaseService.Listener} instead */
@Deprecated
public interface ServiceListener extends BaseService.Listener<Object> {
}
