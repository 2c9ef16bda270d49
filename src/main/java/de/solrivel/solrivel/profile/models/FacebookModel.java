/*
 * Empty base type. Its package-private constructor limits subclassing to this package.
 */
package de.solrivel.solrivel.profile.models;

public class FacebookModel
{
    FacebookModel()
    {

    }
}
