package com.pribelio.doctor.protocol;
