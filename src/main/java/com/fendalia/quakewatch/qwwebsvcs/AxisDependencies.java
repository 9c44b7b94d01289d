/*
 * Declares package-private static final fields, each typed with an Apache Commons Logging or
 * Apache Axis class and each set to null, so compiling this class needs every named class on the
 * classpath and its class file records a reference to each one. The class declares no methods.
 * Because every value is null, loading the class creates no instance of any listed type.
 */
package com.fendalia.quakewatch.qwwebsvcs;

/**
 * class AxisDependencies references AXIS classes so that they are
 * resolved as dependencies.
 */
public class AxisDependencies
{
    /**
     * The Commons Logging factory implementation and its simple logger come first. A null value is
     * enough here because the declared field type, not the value, carries the reference.
     */
    static final org.apache.commons.logging.
                            impl.LogFactoryImpl lFacIDummyObj = null;
    static final org.apache.commons.logging.
                                 impl.SimpleLog sLogDummyObj = null;
    /**
     * The Java, local and HTTP transports each appear with their sender, and the local transport
     * also has its responder. Each type gets its own field, since one field can reference only one
     * class.
     */
    static final org.apache.axis.transport.
                              java.JavaTransport jTranDummyObj = null;
    static final org.apache.axis.transport.
                                 java.JavaSender jSendDummyObj = null;
    static final org.apache.axis.transport.
                              local.LocalTransport lTranDummyObj = null;
    static final org.apache.axis.transport.
                                 local.LocalSender lSendDummyObj = null;
    static final org.apache.axis.transport.
                              local.LocalResponder lRespDummyObj = null;
    static final org.apache.axis.transport.
                              http.HTTPTransport hTranDummyObj = null;
    static final org.apache.axis.transport.
                                 http.HTTPSender hSendDummyObj = null;
    /**
     * The default HTTP and HTTPS client property classes and the JSSE socket factory from the Axis
     * net components are referenced here.
     */
    static final org.apache.axis.components.
                          net.DefaultHTTPTransportClientProperties
                                        dhtcpDummyObj = null;
    static final org.apache.axis.components.
                          net.DefaultHTTPSTransportClientProperties
                                        dhscpDummyObj = null;
    static final org.apache.axis.components.
                              net.JSSESocketFactory jssesfDummyObj = null;
    /**
     * The default and servlet engine configuration factories are both named. The fully qualified
     * type is split across lines, which the compiler accepts because whitespace may appear between
     * the dots of a qualified name.
     */
    static final org.apache.axis.
                     configuration.EngineConfigurationFactoryDefault
                                        ecfDefDummyObj = null;
    static final org.apache.axis.
                   configuration.EngineConfigurationFactoryServlet
                                        ecfSrvDummyObj = null;
    /**
     * Serializer and deserializer classes are listed in matched pairs from here to the vector
     * pair, each serializer directly followed by its deserializer, so both classes for one
     * encoding sit side by side.
     */
    static final org.apache.axis.encoding.
                                 ser.HexSerializer hSerDummyObj = null;
    static final org.apache.axis.encoding.
                               ser.HexDeserializer hDSerDummyObj = null;
    static final org.apache.axis.encoding.
                               ser.ArraySerializer aSerDummyObj = null;
    static final org.apache.axis.encoding.
                             ser.ArrayDeserializer aDSerDummyObj = null;
    static final org.apache.axis.encoding.
                             ser.Base64Serializer b64SerDummyObj = null;
    static final org.apache.axis.encoding.
                           ser.Base64Deserializer b64DSerDummyObj = null;
    static final org.apache.axis.encoding.
                               ser.BeanSerializer bnSerDummyObj = null;
    static final org.apache.axis.encoding.
                             ser.BeanDeserializer bnDSerDummyObj = null;
    static final org.apache.axis.encoding.
                           ser.CalendarSerializer calSerDummyObj = null;
    static final org.apache.axis.encoding.
                         ser.CalendarDeserializer calDSerDummyObj = null;
    static final org.apache.axis.encoding.
                               ser.DateSerializer dtSerDummyObj = null;
    static final org.apache.axis.encoding.
                             ser.DateDeserializer dtDSerDummyObj = null;
    static final org.apache.axis.encoding.
                           ser.DocumentSerializer docSerDummyObj = null;
    static final org.apache.axis.encoding.
                         ser.DocumentDeserializer docDSerDummyObj = null;
    static final org.apache.axis.encoding.
                            ser.ElementSerializer elSerDummyObj = null;
    static final org.apache.axis.encoding.
                          ser.ElementDeserializer elDSerDummyObj = null;
    static final org.apache.axis.encoding.
                               ser.EnumSerializer enSerDummyObj = null;
    static final org.apache.axis.encoding.
                             ser.EnumDeserializer enDSerDummyObj = null;
    /**
     * The data handler pairs cover image, JAF, MIME multipart, octet stream, plain text and source
     * content.
     */
    static final org.apache.axis.encoding.
                     ser.ImageDataHandlerSerializer idhSerDummyObj = null;
    static final org.apache.axis.encoding.
                   ser.ImageDataHandlerDeserializer idhDSerDummyObj = null;
    static final org.apache.axis.encoding.
                       ser.JAFDataHandlerSerializer jdhSerDummyObj = null;
    static final org.apache.axis.encoding.
                     ser.JAFDataHandlerDeserializer jdhDSerDummyObj = null;
    static final org.apache.axis.encoding.
                                 ser.MapSerializer mapSerDummyObj = null;
    static final org.apache.axis.encoding.
                               ser.MapDeserializer mapDSerDummyObj = null;
    static final org.apache.axis.encoding.
                  ser.MimeMultipartDataHandlerSerializer mmdhSerDummyObj = null;
    static final org.apache.axis.encoding.
                ser.MimeMultipartDataHandlerDeserializer mmdhDSerDummyObj = null;
    static final org.apache.axis.encoding.
                    ser.OctetStreamDataHandlerSerializer osdhSerDummyObj = null;
    static final org.apache.axis.encoding.
                  ser.OctetStreamDataHandlerDeserializer osdhDSerDummyObj = null;
    static final org.apache.axis.encoding.
                     ser.PlainTextDataHandlerSerializer ptdhSerDummyObj = null;
    static final org.apache.axis.encoding.
                   ser.PlainTextDataHandlerDeserializer ptdhDSerDummyObj = null;
    /**
     * The QName, simple and simple-list pairs follow, still one serializer and one deserializer
     * per encoding.
     */
    static final org.apache.axis.encoding.
                            ser.QNameSerializer qnSerDummyObj = null;
    static final org.apache.axis.encoding.
                          ser.QNameDeserializer qnDSerDummyObj = null;
    static final org.apache.axis.encoding.
                             ser.SimpleSerializer sSerDummyObj = null;
    static final org.apache.axis.encoding.
                             ser.SimpleDeserializer sDSerDummyObj = null;
    static final org.apache.axis.encoding.
                          ser.SimpleListSerializer slSerDummyObj = null;
    static final org.apache.axis.encoding.
                        ser.SimpleListDeserializer slDSerDummyObj = null;
    static final org.apache.axis.encoding.
                     ser.SourceDataHandlerSerializer sdhSerDummyObj = null;
    static final org.apache.axis.encoding.
                   ser.SourceDataHandlerDeserializer sdhDSerDummyObj = null;
    static final org.apache.axis.encoding.
                             ser.VectorSerializer vecSerDummyObj = null;
    static final org.apache.axis.encoding.
                           ser.VectorDeserializer vecDSerDummyObj = null;
    /**
     * Axis schema value types end the list, one field per type. Each declaration fits on one line
     * because these class names are in the shorter types package.
     */
    static final org.apache.axis.types.Time timeDummyObj = null;
    static final org.apache.axis.types.YearMonth ymDummyObj = null;
    static final org.apache.axis.types.MonthDay mdDummyObj = null;
    static final org.apache.axis.types.Year yrDummyObj = null;
    static final org.apache.axis.types.Month mnDummyObj = null;
    static final org.apache.axis.types.Day dyDummyObj = null;
    static final org.apache.axis.types.Token tkDummyObj = null;
    static final org.apache.axis.types.Duration durDummyObj = null;
    static final org.apache.axis.types.Entities ensDummyObj = null;
    static final org.apache.axis.types.Entity entDummyObj = null;
    static final org.apache.axis.types.HexBinary hxbDummyObj = null;
    static final org.apache.axis.types.Id idDummyObj = null;
    static final org.apache.axis.types.IDRef idrDummyObj = null;
    static final org.apache.axis.types.IDRefs idrsDummyObj = null;
    static final org.apache.axis.types.Language lanDummyObj = null;
    static final org.apache.axis.types.Name nmDummyObj = null;
    static final org.apache.axis.types.NCName ncnDummyObj = null;
    static final org.apache.axis.types.NegativeInteger ngiDummyObj = null;
    static final org.apache.axis.types.NMToken nmtDummyObj = null;
    static final org.apache.axis.types.NMTokens nmtsDummyObj = null;
    static final org.apache.axis.types.NonNegativeInteger nniDummyObj = null;
    static final org.apache.axis.types.NonPositiveInteger npiDummyObj = null;
    static final org.apache.axis.types.NormalizedString nstrDummyObj = null;
    static final org.apache.axis.types.Notation notDummyObj = null;
    static final org.apache.axis.types.PositiveInteger pintDummyObj = null;
    static final org.apache.axis.types.Schema schDummyObj = null;
    static final org.apache.axis.types.UnsignedByte ubtDummyObj = null;
    static final org.apache.axis.types.UnsignedInt uintDummyObj = null;
    static final org.apache.axis.types.UnsignedLong ulngDummyObj = null;
    static final org.apache.axis.types.UnsignedShort ushDummyObj = null;
    static final org.apache.axis.types.URI uriDummyObj = null;
}
