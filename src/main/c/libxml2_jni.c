/* JNI half of com.obbebex.libxml2.LibXML2Native, over the system's libxml2 (HTML parser and XPath). */
#include <jni.h>
#include <stdint.h>
#include <libxml/HTMLparser.h>
#include <libxml/xpath.h>

#define FN(name) Java_com_obbebex_libxml2_LibXML2Native_##name
#define PTR(x) ((void *)(intptr_t)(x))

JNIEXPORT jlong JNICALL FN(parseHTML)(JNIEnv *env, jclass cls, jbyteArray html) {
    jsize len = (*env)->GetArrayLength(env, html);
    jbyte *bytes = (*env)->GetByteArrayElements(env, html, NULL);
    htmlDocPtr doc = htmlReadMemory((const char *)bytes, len, NULL, NULL,
                                   HTML_PARSE_RECOVER | HTML_PARSE_NOERROR | HTML_PARSE_NOWARNING | HTML_PARSE_NONET);
    (*env)->ReleaseByteArrayElements(env, html, bytes, JNI_ABORT);
    return (jlong)(intptr_t)doc;
}

JNIEXPORT void JNICALL FN(freeXmlDoc)(JNIEnv *env, jclass cls, jlong doc) {
    if (doc) xmlFreeDoc(PTR(doc));
}

JNIEXPORT jlong JNICALL FN(xmlXPathNewContext)(JNIEnv *env, jclass cls, jlong doc) {
    return (jlong)(intptr_t)xmlXPathNewContext(PTR(doc));
}

JNIEXPORT void JNICALL FN(freeXmlXPathContext)(JNIEnv *env, jclass cls, jlong ctx) {
    if (ctx) xmlXPathFreeContext(PTR(ctx));
}

static jlong eval(JNIEnv *env, xmlXPathContextPtr ctx, jstring xpath) {
    const char *expr = (*env)->GetStringUTFChars(env, xpath, NULL);
    xmlXPathObjectPtr obj = xmlXPathEvalExpression((const xmlChar *)expr, ctx);
    (*env)->ReleaseStringUTFChars(env, xpath, expr);
    return (jlong)(intptr_t)obj;
}

JNIEXPORT jlong JNICALL FN(xmlXPathEvalExpression)(JNIEnv *env, jclass cls, jlong ctx, jstring xpath) {
    return eval(env, PTR(ctx), xpath);
}

JNIEXPORT jlong JNICALL FN(xmlXPathNodeEval)(JNIEnv *env, jclass cls, jlong ctx, jlong node, jstring xpath) {
    xmlXPathContextPtr c = PTR(ctx);
    c->node = PTR(node);
    jlong obj = eval(env, c, xpath);
    c->node = NULL;
    return obj;
}

JNIEXPORT jlong JNICALL FN(nodesetval)(JNIEnv *env, jclass cls, jlong obj) {
    xmlXPathObjectPtr o = PTR(obj);
    return o && o->type == XPATH_NODESET ? (jlong)(intptr_t)o->nodesetval : 0;
}

JNIEXPORT jint JNICALL FN(nodeSetCount)(JNIEnv *env, jclass cls, jlong set) {
    return xmlXPathNodeSetGetLength((xmlNodeSetPtr)PTR(set));
}

JNIEXPORT jlong JNICALL FN(nodeAt)(JNIEnv *env, jclass cls, jlong set, jint i) {
    return (jlong)(intptr_t)xmlXPathNodeSetItem((xmlNodeSetPtr)PTR(set), i);
}

JNIEXPORT jstring JNICALL FN(nodeContent)(JNIEnv *env, jclass cls, jlong node) {
    xmlChar *text = node ? xmlNodeGetContent(PTR(node)) : NULL;
    if (!text) return NULL;
    jstring s = (*env)->NewStringUTF(env, (const char *)text);
    xmlFree(text);
    return s;
}

JNIEXPORT jstring JNICALL FN(nodeName)(JNIEnv *env, jclass cls, jlong node) {
    xmlNodePtr n = PTR(node);
    return n && n->name ? (*env)->NewStringUTF(env, (const char *)n->name) : NULL;
}

JNIEXPORT void JNICALL FN(freeXmlXPathObject)(JNIEnv *env, jclass cls, jlong obj) {
    if (obj) xmlXPathFreeObject(PTR(obj));
}
