/*
 * Empty base class that CelebrityService extends; it declares no fields or methods.
 */
package com.alralor.people.celebwatch.service;

public class BaseService
{
}
