/* Stand-in for libiconv, which LibXML2Native loads first: glibc holds iconv here, so this library is empty. */
void obbebex_iconv_stand_in(void) {}
