package com.elnoren;

/** The note sharing of books opened from the teaching system (fromJCXT): the same as CloudService, as its own service. */
public class CloudServiceEx extends CloudService {
}
