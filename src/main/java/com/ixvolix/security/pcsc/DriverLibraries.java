/*
 * Holds string constants only and has no behaviour. Names ending in _LIB are PKCS#11 library file
 * names: two are absolute Windows paths and the rest are bare file names. The other names are card
 * reader names, several of which end in a slot number.
 */
package com.ixvolix.security.pcsc;

/**
 * Names of PKCS#11 libraries and card readers.
 */
public class DriverLibraries {
    public static final String OMNIKEY3x21_TER  = "OMNIKEY CardMan 3x21";
    /**
     * Unlike the bare DLL names, these two constants fix a full install path, so they only resolve
     * if the library sits at exactly that location.
     */
    public static final String Axalto_LIB       = "C:\\Program Files\\Axalto\\Access Client\\v5\\xltCk.dll";
    public static final String OberthurAWP_LIB  = "C:\\Program Files\\Oberthur Technologies\\AuthentIC Webpack\\DLLs\\OCSCryptolib_P11.dll";
    
    public static final String GemSAFE_LIB      = "gclib.dll";
    public static final String eToken_LIB       = "eTPKCS11.dll";
    public static final String eToken_TER       = "AKS ifdh 0";
   
    // Athena
    public static final String ASECard_LIB      = "asepkcs.dll";
    /**
     * These two reader names differ only in the trailing number, giving one entry per reader
     * instance.
     */
    public static final String ASEDriveUSB_TER_0	= "Athena ASEDrive IIIe USB 0";
    public static final String ASEDriveUSB_TER_1	= "Athena ASEDrive IIIe USB 1";
    
    // Avest
    public static final String AvestUA_LIB      = "avcryptokinxt.dll";
    public static final String AvestUA_TER_0    = "AvestUA AvestKey 0";
    public static final String Avtor337_LIB     = "Av337CryptokiD.dll";

    // Rainbow, SCM
    public static final String iKey_LIB         = "dkck201.dll";
    public static final String iKey_TER_0       = "Rainbow Technologies iKeyVirtualReader 0";
    /**
     * Holds a reader name even though its suffix is not _TER.
     */
    public static final String iKey_TOWITOKO_0 = "SCM Microsystems Inc. CHIPDRIVE Serial 0";

    // Cesaris
    public static final String CESARIS_FILE_LIB = "cesaris_file.dll";
    
    public static final String ACS_ACR38U_TER_0 = "ACS ACR38U 0";
}
