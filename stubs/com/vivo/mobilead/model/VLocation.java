// Stand-in for the vivo ad SDK's VLocation: a location the app may hand to the SDK (the project hands none).
package com.vivo.mobilead.model;

public class VLocation {
}
