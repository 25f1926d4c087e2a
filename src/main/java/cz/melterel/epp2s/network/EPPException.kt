package cz.melterel.epp2s.network

/*
* komunikace se serverem
* */
open class EPPException (message : String) : Exception(message)
